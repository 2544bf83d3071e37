/*
 * Checks how DvdMenuReadSectors and VTSM_PGCI_LU_MENU find menu sectors in DVD images. One test
 * builds a real project and ISO and checks each game menu's sector against the raw bytes of the
 * image. Two tests use small ISOs made with genisoimage to check the error for an image with no
 * VIDEO_TS and the directory listing with Rock Ridge records. The last reads a menu program chain
 * from a hand-built buffer.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soltevia.core.dvdinfo.DvdMenuReadSectors;
import com.soltevia.core.dvdinfo.VTSM_PGCI_LU_MENU;
import com.soltevia.core.shared.BitConverter;
import com.soltevia.utils.XConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DvdMenuReadSectorsTest extends AppTest {

    @Test
    void gameMenuSectorsOfAnIsoMadeByTheDvdstylerStandIn() throws Throwable {
        // seven games, three a titleset: titlesets of 3, 3 and 1 game menus behind their dispatcher
        DvdStylerHelperTest.build(DvdStylerHelperTest.startWithNewTheme(this, 7, "maxMenuPerTitleSet", "3"),
                app.getStore().getSelectedGames());
        // Runs the program at stubs/dvdstyler/dvdstyler on the written project to produce the ISO,
        // sending its combined output to a file. An exit status of 0 is required.
        Process dvdstyler = new ProcessBuilder(new File("stubs/dvdstyler/dvdstyler").getAbsolutePath(), "-s", "-e",
                XConfig.dvdsFilePath).redirectErrorStream(true).redirectOutput(tmp.resolve("out").toFile()).start();
        assertEquals(0, dvdstyler.waitFor());

        DvdMenuReadSectors reader = new DvdMenuReadSectors(XConfig.isoFilePath);
        Map<String, byte[]> files = reader.getFilesWithSectors();
        List<byte[]> sectors = reader.fillListWithMenuSectors();
        assertEquals(7, sectors.size());
        // every menu is a copy of the one clip, so the game menus follow the dispatcher evenly spaced
        int size = BitConverter.toInt32L(sectors.get(1), 0) - BitConverter.toInt32L(sectors.get(0), 0);
        int[] menus = {3, 3, 1};
        try (RandomAccessFile iso = new RandomAccessFile(XConfig.isoFilePath, "r")) {
            for (int titleset = 0, n = 0; titleset < 3; titleset++) {
                // Start sector of the titleset's menu VOB, taken from the file-to-sector map.
                int vob = BitConverter.toInt32L(files.get("VTS_0" + (titleset + 1) + "_0.VOB"), 0);
                for (int menu = 1; menu <= menus[titleset]; menu++, n++) {
                    int sector = BitConverter.toInt32L(sectors.get(n), 0);
                    // Menu 0 of each titleset is the dispatcher, so game menu k sits k sizes after
                    // the VOB start. For example, with a VOB start of 1000 and a size of 50, the
                    // three menus of a full titleset are at 1050, 1100 and 1150.
                    assertEquals(vob + menu * size, sector);
                    // a menu cell starts with a navigation pack: pack header, then system header
                    byte[] pack = new byte[18];
                    // A DVD sector is 2048 bytes, and the long multiplication keeps large offsets
                    // from overflowing int.
                    iso.seek(sector * 2048L);
                    iso.readFully(pack);
                    // An MPEG-2 pack header starts with 00 00 01 BA and is 14 bytes long without
                    // stuffing, so the system header code 00 00 01 BB follows at offset 14.
                    assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xBA}, java.util.Arrays.copyOf(pack, 4));
                    assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xBB}, java.util.Arrays.copyOfRange(pack, 14, 18));
                }
            }
        }
    }

    @Test
    void anImageWithoutVideoTsHasNoMenus() throws Exception {
        File folder = tmp.resolve("disc").toFile();
        folder.mkdirs();
        Files.writeString(new File(folder, "README.TXT").toPath(), "no video here");
        File iso = tmp.resolve("plain.iso").toFile();
        // -quiet suppresses progress output, and the image holds only one text file.
        assertEquals(0, new ProcessBuilder("genisoimage", "-quiet", "-o", iso.getPath(), folder.getPath()).start().waitFor());

        DvdMenuReadSectors reader = new DvdMenuReadSectors(iso.getPath());
        // With no VIDEO_TS, the file map is null and asking for menu sectors throws the message
        // below.
        assertNull(reader.getFilesWithSectors());
        assertEquals("No VIDEO_TS in iso file", assertThrows(Exception.class, reader::fillListWithMenuSectors).getMessage());
    }

    @Test
    void rockRidgeDirectoryRecordsListEveryFile() throws Exception {
        File videoTs = tmp.resolve("rr/VIDEO_TS").toFile();
        videoTs.mkdirs();
        for (String name : new String[] {"VIDEO_TS.IFO", "VTS_01_0.IFO", "VTS_01_0.VOB"}) {
            Files.write(new File(videoTs, name).toPath(), new byte[2048]);
        }
        File iso = tmp.resolve("rr.iso").toFile();
        // -R adds Rock Ridge records to each directory entry, and the parsed names must still come
        // out plain.
        assertEquals(0, new ProcessBuilder("genisoimage", "-quiet", "-R", "-o", iso.getPath(), videoTs.getParent()).start().waitFor());

        // The listing keeps the directory's own . and .. entries, in disc order, ahead of the
        // three files.
        assertEquals(List.of(".", "..", "VIDEO_TS.IFO", "VTS_01_0.IFO", "VTS_01_0.VOB"),
                List.copyOf(new DvdMenuReadSectors(iso.getPath()).getFilesWithSectors().keySet()));
    }

    @Test
    void aMenuProgramChainPastTheFirstEightKilobytesIsReadWhereItStarts() throws Exception {
        // ByteBuffer writes big-endian by default. The buffer is larger than 8192 bytes, so the
        // program chain at 9000 lies beyond the first eight kilobytes.
        ByteBuffer unit = ByteBuffer.allocate(12000);
        // menu 0, a game menu, starts at byte 9000; its cell playback table at 9000 + 0x100
        unit.putInt(12, 9000);
        // The cell playback table offset, 0x100, is stored at 0xE8 inside the program chain and is
        // relative to the chain's start.
        unit.putShort(9000 + 0xE8, (short) 0x100);
        // The first cell's start sector is at offset 8 in the cell playback table. 42 is the value
        // getSector must return.
        unit.putInt(9000 + 0x100 + 8, 42);
        assertEquals(42, new VTSM_PGCI_LU_MENU(unit.array(), 0).getSector());
    }
}
