/*
 * Reads the VTSM_PGCI_UT header, locates the first language unit by its start offset and hands the
 * bytes from there to the end to VTSM_PGCI_LU_MENUS, so only that unit's menus are listed.
 */
package com.soltevia.core.dvdinfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VTSM_PGCI_UT {
	
	private VTSM_PGCI_LU_MENUS menus;

	public VTSM_PGCI_LU_MENUS getMenus() {
		return menus;
	}

	public void setMenus(VTSM_PGCI_LU_MENUS menus) {
		this.menus = menus;
	}
	
	public VTSM_PGCI_UT(byte[] array) throws Exception {
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(array)));
			dis.mark(Integer.MAX_VALUE);
			// Header layout is the unit count, 2 reserved bytes, the end offset and a skipped
			// 4-byte field, with the first unit's offset at byte 12.
			short numberOfTitles = dis.readShort();
			dis.skip(2);
			int endByteVTS_PGCITable = dis.readInt();
			dis.skip(4);
			int LU_1startByte = dis.readInt();
			// An offset equal to array.length gives an empty copy, so VTSM_PGCI_LU_MENUS fails
			// with EOFException, which is wrapped below.
			if (LU_1startByte < 0 || LU_1startByte > array.length) {
				throw new IOException("Invalid language unit offset: " + LU_1startByte);
			}
			dis.reset();
			dis.skip(LU_1startByte);
			byte[] data = new byte[array.length - LU_1startByte];
			dis.read(data, 0, data.length);
			menus = new VTSM_PGCI_LU_MENUS(data);
		} catch (IOException ex) {
			throw new Exception("Error searching sectors in DVD MENU", ex);
		}
	}
}
