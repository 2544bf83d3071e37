/*
 * Locates the default.xex entry in the image's root directory table, copies that file's bytes into
 * memory and parses them as an XEX header. The constructor runs the whole chain at once.
 * searchForDefaultXeX seeks the owning IsoInfo's shared reader to the root directory and walks its
 * entries. On a case-insensitive name match it records the entry's fields and reads the file
 * bytes, which extractInfo then hands to XeXHeader. The reader must still be open during
 * construction, and read or parse errors surface as RuntimeExceptions wrapped with a context
 * message.
 */
package com.soltevia.core.isoinfo;

import com.soltevia.core.shared.MyDataInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DefaultXeX
{
  private final IsoInfo iso;
  private byte[] file;

  /**
   * Returns a copy, so callers cannot alter the stored bytes; after dispose the array is null and
   * this call throws a NullPointerException.
   */
  public byte[] getFile() { return this.file.clone(); }

  private final String fileName = "default.xex"; public String getFileName() { return this.fileName; }
  
  private byte fileNameLength; public byte getFileNameLength() { return this.fileNameLength; }
  private int fileSize; public int getFileSize() { return this.fileSize; }
  
  private int startingSectorOfFile; public int getStartingSectorOfFile() { return this.startingSectorOfFile; }
  private int offsetLeftSubTree; public int getOffsetLeftSubTree() { return this.offsetLeftSubTree; }
  private int offsetRightSubTree; public int getOffsetRightSubTree() { return this.offsetRightSubTree; }
  
  private XeXHeader xexHeader; public XeXHeader getXeXHeader() { return this.xexHeader; }

  public DefaultXeX(IsoInfo iso)
    throws Exception
  {
    this.iso = iso;
    extractInfo();
  }
  
  /**
   * xexHeader is set whenever the constructor returned normally, because extractInfo throws in
   * every other case.
   */
  public void dispose() { this.xexHeader.dispose();
    this.file = null;
    this.fileNameLength = 0;
    this.fileSize = 0;
    this.startingSectorOfFile = 0;
    this.offsetLeftSubTree = 0;
    this.offsetRightSubTree = 0;
  }
  
  private boolean searchForDefaultXeX() throws IOException {
    try {
      // Root directory byte position is its sector times the sector size plus the partition
      // offset; for example, sector 36 with 2048-byte sectors and rootOffset 0 gives 73728.
      long rootDirOffset = (long)this.iso.getIsoInfo().rootDirSector * this.iso.getIsoInfo().sectorSize + this.iso.getIsoInfo().rootOffset;
      checkBounds(rootDirOffset, this.iso.getIsoInfo().rootDirSize);
      this.iso.getReader().seek(rootDirOffset);
      byte[] rootDirBuffer = this.iso.getReader().readBytes(this.iso.getIsoInfo().rootDirSize);
      try (MyDataInputStream reader = new MyDataInputStream(new BufferedInputStream(new ByteArrayInputStream(rootDirBuffer)))) {
        // Each entry holds two 16-bit subtree offsets, a 32-bit starting sector, a 32-bit size,
        // one skipped byte, a name-length byte and the name itself.
        while (reader.available() > 0) {
          int offsetLeftSubTreeTmp = reader.readUnsignedShort();
          int offsetRightSubTreeTmp = reader.readUnsignedShort();
          // If either offset is 0xFFFF, only those four bytes are consumed and scanning resumes at
          // the next four.
          if ((offsetLeftSubTreeTmp != 65535) && (offsetRightSubTreeTmp != 65535))
          {
            int startingSectorOfFileTmp = reader.readInt();
            int fileSizeTmp = reader.readInt();
            reader.readByte();
            byte fileNameLengthTmp = reader.readByte();
            // The name is taken straight from rootDirBuffer at the stream's current position and
            // then skipped in the stream, so the buffer index and the stream stay in step.
            String fileNameTmp = new String(rootDirBuffer, (int)reader.getPointer(), fileNameLengthTmp, "US-ASCII");
            reader.skip(fileNameLengthTmp);
            // directory entries are aligned to 4 bytes
            if (reader.getPointer() % 4L != 0L) {
              // For example, a pointer of 19 skips 1 byte to reach 20.
              reader.skip(4L - reader.getPointer() % 4L); }
            if (fileNameTmp.toLowerCase().equals("default.xex".toLowerCase()))
            {
              this.offsetLeftSubTree = offsetLeftSubTreeTmp;
              this.offsetRightSubTree = offsetRightSubTreeTmp;
              this.startingSectorOfFile = startingSectorOfFileTmp;
              this.fileSize = fileSizeTmp;
              this.fileNameLength = fileNameLengthTmp;

              // The file's absolute position is the partition offset plus its starting sector
              // times the sector size.
              long fileOffset = this.iso.getIsoInfo().rootOffset + (long)this.startingSectorOfFile * this.iso.getIsoInfo().sectorSize;
              checkBounds(fileOffset, this.fileSize);
              this.iso.getReader().seek(fileOffset);
              this.file = this.iso.getReader().readBytes(this.fileSize);
              reader.close();
              return true;
            }
          }
        }
      }
      // Reached when the whole table has been scanned without a matching name.
      return false;
    } catch (RuntimeException ex) {
      throw new RuntimeException("Error browsing ISO for default.xex", ex);
    }
  }

  /**
   * Rejects a negative offset or size, and any range ending past the image, such as a 2048-byte
   * read at 1000 bytes before the end.
   */
  private void checkBounds(long offset, int size) throws IOException {
    if (offset < 0L || size < 0 || offset + size > this.iso.getReader().length()) {
      throw new RuntimeException("Data lies outside of ISO image");
    }
  }

  private void extractInfo()
    throws Exception
  {
    if (searchForDefaultXeX()) {
      try {
        this.xexHeader = new XeXHeader(this.file);
      } catch (RuntimeException ex) {
        throw new RuntimeException("Error while reading XEX header", ex);
      }
    }
    else {
      throw new RuntimeException("Default.xex was not found");
    }
  }
}
