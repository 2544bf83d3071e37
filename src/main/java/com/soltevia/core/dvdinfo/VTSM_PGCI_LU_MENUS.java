/*
 * Builds one VTSM_PGCI_LU_MENU for each entry counted by the big-endian short at the start of a
 * language unit. Each entry parses the whole array again from offset 0, using its index.
 */
package com.soltevia.core.dvdinfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VTSM_PGCI_LU_MENUS extends ArrayList<VTSM_PGCI_LU_MENU> {

    private static final long serialVersionUID = 1L;

    public VTSM_PGCI_LU_MENUS(byte[] array) throws IOException {
	// Menu language units 
	DataInputStream dis = new DataInputStream(
		new BufferedInputStream(new ByteArrayInputStream(array)));
	short numberOfMenus = dis.readShort();
	dis.skip(2);
	dis.readInt();
	for (int i = 0; i < numberOfMenus; i++) {
	    add(new VTSM_PGCI_LU_MENU(array, i));
	}
    }
}
