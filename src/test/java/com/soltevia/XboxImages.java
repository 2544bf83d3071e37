package com.soltevia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes Xbox 360 disc images for the tests as sparse files: the volume descriptor at the root
 * offset of the layout, a root directory holding default.xex, and an XEX2 header with an
 * execution-info entry (title id, disc number and count) and the region bytes.
 */
public final class XboxImages {
    public static final int GDF = 265879552;
    public static final int XGD3 = 34078720;
    private static final int SECTOR = 2048;
    private static final byte[] MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII);

    private XboxImages() {
    }

    /** An image of the given layout (GDF or XGD3 root offset). */
    public static File write(File file, int rootOffset, String titleId, int disc, int discs, byte[] regions)
            throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // IsoInfo probes the GDF offset first, so every image reaches past it
            out.setLength(GDF + 64L * SECTOR);
            // volume descriptor: magic, root directory sector and size (little-endian)
            out.seek(32L * SECTOR + rootOffset);
            out.write(MAGIC);
            out.write(le().putInt(40).putInt(SECTOR).array());
            // root directory: another file first, then default.xex; 0xFFFF pads the rest
            byte[] dir = new byte[SECTOR];
            java.util.Arrays.fill(dir, (byte) 0xFF);
            int at = entry(dir, 0, "nxeart", 50, 16);
            entry(dir, at, "default.xex", 48, 4096);
            out.seek(rootOffset + 40L * SECTOR);
            out.write(dir);
            out.seek(rootOffset + 48L * SECTOR);
            out.write(xex(titleId, disc, discs, regions));
        }
        return file;
    }

    /** An image whose descriptor stands at the start, as an original Xbox disc has it. */
    public static File writeXsf(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(64L * SECTOR);
            out.seek(32L * SECTOR);
            out.write(MAGIC);
        }
        return file;
    }

    private static int entry(byte[] dir, int at, String name, int sector, int size) {
        ByteBuffer b = ByteBuffer.wrap(dir, at, dir.length - at).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) 0).putInt(sector).putInt(size).put((byte) 0x80);
        b.put((byte) name.length()).put(name.getBytes(StandardCharsets.US_ASCII));
        int end = at + 14 + name.length();
        return end + (4 - end % 4) % 4;
    }

    private static byte[] xex(String titleId, int disc, int discs, byte[] regions) {
        ByteBuffer b = ByteBuffer.allocate(4096);
        b.put("XEX2".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16, 1024).putInt(20, 2);
        // header entries: an unrelated one, then execution info pointing at 512
        b.position(24);
        b.put(new byte[] {0, 0, 1, 0}).putInt(0);
        b.put(new byte[] {0, 4, 0, 6}).putInt(512);
        b.position(512);
        b.put(new byte[] {1, 2, 3, 4}).putInt(1).putInt(0);
        for (int i = 0; i < 4; i++) {
            b.put((byte) Integer.parseInt(titleId.substring(2 * i, 2 * i + 2), 16));
        }
        b.put((byte) 2).put((byte) 0).put((byte) disc).put((byte) discs);
        b.position(1024 + 376);
        b.put(regions);
        return b.array();
    }

    private static ByteBuffer le() {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    }
}
