/*
 * Lists the VIDEO_TS directory of an ISO 9660 image and turns the menu program chains of each
 * VTS_xx_0.IFO into absolute sector numbers. fillListWithMenuSectors drives the work.
 * getFilesWithSectors finds VIDEO_TS through the path table and reads its directory records into a
 * map from name to location. Each title-set IFO is then paired with the VOB of the same name, and
 * its VTSM_PGCI_UT table is parsed by VTSM_PGCI_UT. All methods share one open file and seek it
 * freely, so calls must not overlap, and close releases the file.
 */
package com.soltevia.core.dvdinfo;

import com.soltevia.core.shared.BitConverter;
import com.soltevia.core.shared.MyRandomAccessFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DvdMenuReadSectors implements Closeable {

	private MyRandomAccessFile raf = null;
	/**
	 * Every LBA is multiplied by this to get a byte offset, since 2048 is the ISO 9660 logical
	 * block size.
	 */
	private final int sectorSize = 2048;
	/**
	 * Byte offset of the path table size field inside the primary volume descriptor, which is read
	 * from sector 16.
	 */
	private final int pathOffset = 0x84;

	public DvdMenuReadSectors(String path) throws Exception {
		try {
			raf = new MyRandomAccessFile(new File(path), "r");
		} catch (FileNotFoundException ex) {
			throw new Exception("Error opening iso file", ex);
		}
	}

	/**
	 * Walks the directory records of the extent at videoTSLBA and maps each identifier, with ";1"
	 * removed, to the raw 4-byte little-endian location field. The "." and ".." entries are kept
	 * too, and the LinkedHashMap keeps directory order.
	 */
	private Map<String, byte[]> getFilesFromVideoTS(int videoTSLBA) throws Exception {
		Map<String, byte[]> videoTSStructure = new LinkedHashMap<String, byte[]>();
		try {
			long videoTSSector = (long) videoTSLBA * sectorSize;
			raf.seek(videoTSSector);
			// Only the first sector is assumed until the "." record supplies the directory's real
			// data length; a 4096-byte directory, for example, raises the limit to videoTSSector +
			// 4096.
			int dirLength = sectorSize;
			while (raf.getFilePointer() < videoTSSector + dirLength) {
				long recordStart = raf.getFilePointer();
				int lengthDirectoryRecord = raf.readByte() & 0xFF;
				// A zero length byte is padding at the end of a sector, because records never
				// cross sectors, so the loop moves on one byte at a time until the next record or
				// the limit.
				if (lengthDirectoryRecord > 0) {
					// Extended attribute record length
					raf.readByte();
					// Location of Sector
					byte[] sector = raf.readBytes(4);
					@SuppressWarnings("unused")
					int lbaForSector = BitConverter.toInt32L(sector, 0);
					// LBA (Big endian)
					raf.seek(raf.getFilePointer() + 4);
					// Size of extent
					int sizeOfExtent = raf.readInt();
					// File length (Big endian)
					raf.seek(raf.getFilePointer() + 4);
					// Recording date and time
					String recordingDateTime = new String(raf.readBytes(7), "US-ASCII");
					// File flags
					byte flags = raf.readByte();
					// File unit size
					raf.readByte();
					// Interleave gap size
					raf.readByte();
					// Volume sequence number
					@SuppressWarnings("unused")
					short volumeSequenceNumber = raf.readShort();
					// Volume sequence number (Big endian), then File Identifier Length
					raf.seek(raf.getFilePointer() + 2);
					byte lengthOfFileName = raf.readByte();
					// File Identifier (Directory Name)
					byte[] fileIdentifier = raf.readBytes(lengthOfFileName);
					String fileName = new String(fileIdentifier, "US-ASCII");
					// A single 0x00 byte names the directory itself and a single 0x01 byte names
					// its parent.
					if (lengthOfFileName == 1 && fileIdentifier[0] == 0) {
						fileName = ".";
						dirLength = sizeOfExtent;
					} else if (lengthOfFileName == 1 && fileIdentifier[0] == 1) {
						fileName = "..";
					}
					if (lengthOfFileName % 2 == 0) {
						raf.seek(raf.getFilePointer() + 1);
					}
					// System use data (Rock Ridge, for one) may fill the rest of the record.
					raf.seek(recordStart + lengthDirectoryRecord);
					// For example, "VTS_01_0.IFO;1" is stored under "VTS_01_0.IFO".
					videoTSStructure.put(fileName.replace(";1", ""), sector);
				}
			}
			return videoTSStructure;
		} catch (Exception ex) {
			throw new Exception("Error listing VIDEO_TS", ex);
		}
	}

	/**
	 * Scans the path table named by the primary volume descriptor for an entry called VIDEO_TS in
	 * any case and returns its extent LBA, or 0 when no entry matches.
	 */
	private int getLBAofVideoTS() throws Exception {
		try {
			int videoTSLBA = 0;
			raf.seek(16 * sectorSize + pathOffset);
			// Path Table Size(Little Endian)
			int pathTableSize = raf.readInt();
			// Path Table Size(Big Endian)
			raf.seek(raf.getFilePointer() + 4);
			// LBA (Little Endian)
			int pathTableLittleEndian = raf.readInt();
			long pathSector = (long) pathTableLittleEndian * sectorSize;
			raf.seek(pathSector);
			// Each entry is 8 bytes plus the name, plus one pad byte when the name length is odd;
			// "VIDEO_TS" takes 16 bytes.
			while (raf.getFilePointer() < pathSector + pathTableSize) {
				byte dirNameLength = raf.readByte();
				// Extended Attribute Record Length
				raf.seek(raf.getFilePointer() + 1);
				// LBA (Little Endian)
				int lba = raf.readInt();
				// Parent directory number (Little Endian)
				raf.readShort();
				// Directory Name
				String dirName = new String(raf.readBytes(dirNameLength), "US-ASCII");
				if (dirNameLength % 2 == 1) {
					raf.seek(raf.getFilePointer() + 1);
				}
				if (dirName.toUpperCase().equals("VIDEO_TS")) {
					videoTSLBA = lba;
					break;
				}
			}
			return videoTSLBA;
		} catch (IOException ex) {
			throw new Exception("Error searching for VIDEO_TS", ex);
		}
	}

	/**
	 * Rescans the path table and directory, then returns the LBA of the VOB named like ifoName
	 * ("VTS_01_0.IFO" looks up "VTS_01_0.VOB"), or -1 when there is none.
	 */
	private int getSectorOfVtsVob(String ifoName) throws Exception {
		Map<String, byte[]> files = getFilesWithSectors();
		for (Map.Entry<String, byte[]> kvp : files.entrySet()) {
			if (kvp.getKey().equals(ifoName.replace(".IFO", ".VOB"))) {
				return BitConverter.toInt32L(kvp.getValue(), 0);
			}
		}
		return -1;
	}

	/**
	 * Returns null rather than an empty map when no VIDEO_TS entry is found.
	 */
	public Map<String, byte[]> getFilesWithSectors() throws Exception {
		Map<String, byte[]> videoTSStructure = null;
		int videoTSLba = getLBAofVideoTS();
		if (videoTSLba > 0) {
			videoTSStructure = getFilesFromVideoTS(videoTSLba);
		}

		return videoTSStructure;
	}

	/**
	 * Returns one 4-byte little-endian sector number for each menu whose category byte is zero,
	 * across all IFO names containing "_0.IFO".
	 */
	public List<byte[]> fillListWithMenuSectors() throws Exception {
		List<byte[]> result = new ArrayList<byte[]>();
		Map<String, byte[]> files = getFilesWithSectors();
		if (files == null) {
			throw new Exception("No VIDEO_TS in iso file");
		}
		for (Map.Entry<String, byte[]> kvp : files.entrySet()) {
			if (kvp.getKey().toUpperCase().contains("_0.IFO")) {
				int sector = BitConverter.toInt32L(kvp.getValue(), 0);
				long address = (long) sector * sectorSize;
				int sectorVob = getSectorOfVtsVob(kvp.getKey());
				// An IFO is skipped when its VOB is absent (-1) or its own location is 0.
				if (sector > 0 && sectorVob > 0) {
					// Start offset VTSM_PGCI_UT
					raf.seek(address + 0xD0);
					// IFO fields are big-endian, hence readIntB; this value counts sectors from
					// the start of the IFO.
					int startOffsetVTSM_PGCI_UT = raf.readIntB();
					long addressVTSM_PGCI_UT = address + ((long) startOffsetVTSM_PGCI_UT * sectorSize);
					raf.seek(addressVTSM_PGCI_UT);
					// Skips the language unit count and reserved bytes so that the next int is the
					// end byte offset of the table.
					raf.readIntB();
					int endByteVTSM_PGCI_UT = raf.readIntB();
					long addressEndVTSM_PGCI_UT = addressVTSM_PGCI_UT + endByteVTSM_PGCI_UT;
					// Rejects a negative length, or one running past the image, before the buffer
					// is allocated.
					if (endByteVTSM_PGCI_UT < 0 || addressEndVTSM_PGCI_UT > raf.length()) {
						throw new Exception("Invalid VTSM_PGCI_UT size in " + kvp.getKey());
					}
					raf.seek(addressVTSM_PGCI_UT);
					byte[] data = raf.readBytes(endByteVTSM_PGCI_UT);
					VTSM_PGCI_UT titleSetPGCI = new VTSM_PGCI_UT(data);
					for (int i = 0; i < titleSetPGCI.getMenus().size(); i++) {
						if (titleSetPGCI.getMenus().get(i).isGameMenu()) {
							// get sector
							int gameSector = sectorVob + titleSetPGCI.getMenus().get(i).getSector();
							result.add(BitConverter.getBytesL(gameSector));
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void close() throws IOException {
		raf.close();
	}
}
