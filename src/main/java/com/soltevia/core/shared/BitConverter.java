package com.soltevia.core.shared;

/**
 * Little-endian conversions between ints and bytes, the order the disc formats store them in.
 */
public class BitConverter {

    public static int toInt32L(byte[] value, int startIndex) {
        return (value[startIndex] & 0xFF) | (value[startIndex + 1] & 0xFF) << 8
                | (value[startIndex + 2] & 0xFF) << 16 | (value[startIndex + 3] & 0xFF) << 24;
    }

    public static byte[] getBytesL(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }
}
