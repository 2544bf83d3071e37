/*
 * Parses one menu program chain of a language unit. It reads the chain's 8-byte search entry,
 * follows its start offset to the chain, then reads the chain's cell playback table to get the
 * first cell's sector.
 */
package com.soltevia.core.dvdinfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VTSM_PGCI_LU_MENU {

    private boolean isGameMenu = false;
    private int sector;

    public boolean isGameMenu() {
	return isGameMenu;
    }

    public void setGameMenu(boolean isGameMenu) {
	this.isGameMenu = isGameMenu;
    }

    public int getSector() {
	return sector;
    }

    public void setSector(int sector) {
	this.sector = sector;
    }

    public VTSM_PGCI_LU_MENU(byte[] array, int numberOfMenu)
	    throws IOException {
	DataInputStream dis = new DataInputStream(new BufferedInputStream(
		new ByteArrayInputStream(array)));
	// With a mark limit of Integer.MAX_VALUE, each reset returns to byte 0, so all offsets are
	// relative to the start of the language unit.
	dis.mark(Integer.MAX_VALUE);
	// An 8-byte header precedes 8-byte entries, so menu 2 reads its category byte at 24 and its
	// offset at 28.
	dis.skipNBytes(8 + numberOfMenu * 8);
	isGameMenu = dis.readByte() == 0;
	dis.skipNBytes(3);
	int startByteVTSM_PGCI = dis.readInt();

	// Cell playback information
	dis.reset();
	// Offset 0xE8 in the chain holds the cell table offset, and 8 bytes into the table's first
	// entry is the sector. skipNBytes throws EOFException if the array is too short.
	dis.skipNBytes(startByteVTSM_PGCI + 0xE8);
	short offsetCellPlaybackInformation = dis.readShort();
	dis.reset();
	dis.skipNBytes(startByteVTSM_PGCI + offsetCellPlaybackInformation);
	dis.skipNBytes(8);
	sector = dis.readInt();

    }

}
