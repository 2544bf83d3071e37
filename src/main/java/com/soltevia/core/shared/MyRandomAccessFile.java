package com.soltevia.core.shared;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile reading shorts and ints little-endian, the order the disc formats store them
 * in. RandomAccessFile's own readShort and readInt are final and big-endian, hence the wrapper;
 * readIntB keeps the big-endian read.
 */
public class MyRandomAccessFile implements Closeable {

    private final RandomAccessFile file;

    public MyRandomAccessFile(File file, String mode) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, mode);
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public long length() throws IOException {
        return file.length();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public byte readByte() throws IOException {
        return file.readByte();
    }

    /**
     * Reads exactly length bytes, or throws EOFException.
     */
    public byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[length];
        file.readFully(bytes);
        return bytes;
    }

    public short readShort() throws IOException {
        return Short.reverseBytes(file.readShort());
    }

    public int readInt() throws IOException {
        return Integer.reverseBytes(file.readInt());
    }

    public int readIntB() throws IOException {
        return file.readInt();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
