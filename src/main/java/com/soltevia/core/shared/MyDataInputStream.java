package com.soltevia.core.shared;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInputStream reading shorts and ints little-endian, keeping track of its position so it can
 * seek. DataInputStream's own reads are final and big-endian, hence the wrapper; readIntB keeps
 * the big-endian read. The stream is marked at its start, so it must support mark.
 */
public class MyDataInputStream implements Closeable {

    public enum SeekOrigin {
        Begin
    }

    private final DataInputStream in;
    private long pointer = 0;

    public MyDataInputStream(InputStream in) {
        this.in = new DataInputStream(in);
        this.in.mark(Integer.MAX_VALUE);
    }

    public void seek(long offset, SeekOrigin origin) throws IOException {
        in.reset();
        pointer = 0;
        skip(offset);
    }

    public long getPointer() {
        return pointer;
    }

    /**
     * Reads exactly length bytes, or throws EOFException.
     */
    public byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        pointer += length;
        return bytes;
    }

    public byte readByte() throws IOException {
        pointer++;
        return in.readByte();
    }

    public int readUnsignedShort() throws IOException {
        pointer += 2;
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    public int readInt() throws IOException {
        pointer += 4;
        return Integer.reverseBytes(in.readInt());
    }

    public int readIntB() throws IOException {
        pointer += 4;
        return in.readInt();
    }

    public void skip(long n) throws IOException {
        in.skipNBytes(n);
        pointer += n;
    }

    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
