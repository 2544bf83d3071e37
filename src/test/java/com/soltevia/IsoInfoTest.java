/*
 * Reads generated Xbox images through IsoInfo. It checks which image layouts are recognised, how
 * IsoInfo fails on foreign, short, missing or damaged files, and which XEX header fields it
 * exposes. Images come from XboxImages.write, which takes the layout constant, title id, disc
 * number, disc count and four region bytes. They are placed in a temporary folder made fresh for
 * each test.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soltevia.core.isoinfo.IsoInfo;
import com.soltevia.core.isoinfo.IsoType;
import com.soltevia.core.isoinfo.XeXHeader;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IsoInfoTest {
    @TempDir
    Path tmp;

    private File file(String name) {
        return tmp.resolve(name).toFile();
    }

    private static IsoInfo read(File file) throws Exception {
        return new IsoInfo(file.getAbsolutePath());
    }

    @Test
    void typeDetectionAndRejections() throws Exception {
        // The same content is written at both layouts, so only the detected type differs.
        File gdf = XboxImages.write(file("gdf.iso"), XboxImages.GDF, "4D5307E6", 1, 1, new byte[4]);
        File xgd3 = XboxImages.write(file("xgd3.iso"), XboxImages.XGD3, "41560817", 1, 1, new byte[4]);
        assertEquals(IsoType.GDF, read(gdf).getIsoType());
        assertEquals(IsoType.XGD3, read(xgd3).getIsoType());

        File xsf = XboxImages.writeXsf(file("xsf.iso"));
        assertEquals("Provided iso is not XBOX360 iso", assertThrows(RuntimeException.class, () -> read(xsf)).getMessage());
        // The rejected file is closed again before the exception leaves the constructor.
        assertFalse(AppTest.isOpen(xsf));
        // With false as the second argument, the same XSF image opens without the error, and
        // dispose releases it.
        new IsoInfo(xsf.getAbsolutePath(), false).dispose();
        File broken = file("broken.iso");
        Files.write(broken.toPath(), new byte[1000]);
        // A thousand zero bytes end before the reader gets the data it asks for.
        assertThrows(EOFException.class, () -> read(broken));
        assertThrows(FileNotFoundException.class, () -> read(file("missing.iso")));

        // no descriptor at either probe: read as XGD3, whose empty root holds no default.xex
        File blank = file("blank.iso");
        try (RandomAccessFile out = new RandomAccessFile(blank, "rw")) {
            // A zero-filled file reaching 64 sectors of 2048 bytes past the GDF base, so both
            // probes read only zeros.
            out.setLength(XboxImages.GDF + 64L * 2048);
        }
        assertEquals("Default.xex was not found", assertThrows(RuntimeException.class, () -> read(blank)).getMessage());

        try (RandomAccessFile out = new RandomAccessFile(gdf, "rw")) {
            // Overwrites four bytes 48 sectors past the GDF base. The test expects this to spoil
            // the extracted default.xex, reported as the cause of the wrapping exception.
            out.seek(XboxImages.GDF + 48L * 2048);
            out.write("XEX1".getBytes());
        }
        RuntimeException notXex = assertThrows(RuntimeException.class, () -> read(gdf));
        assertEquals("Extracted file is not XEX file", notXex.getCause().getMessage());
    }

    @Test
    void xexHeaderFieldsComeFromTheExecutionInfoEntry() throws Exception {
        // The title id is given in lower case, for disc 2 of 3.
        File iso = XboxImages.write(file("disc.iso"), XboxImages.XGD3, "4d5307e6", 2, 3,
                new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 1});
        XeXHeader header = read(iso).getDefaultXeX().getXeXHeader();

        // The title id comes back upper case, whatever case it was written in.
        assertEquals("4D5307E6", header.getTitleId());
        assertEquals(2, header.getDiscNumber());
        assertEquals(3, header.getDiscCount());
        assertEquals("01020304", header.getMediaId());
        assertEquals(1, header.getVersion());
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 1}, header.getRegions());
    }
}
