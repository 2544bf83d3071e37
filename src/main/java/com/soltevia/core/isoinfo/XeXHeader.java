/*
 * Parses an in-memory XEX executable. It first reads four region bytes at a fixed distance past
 * the header offset stored at byte 16, then checks the "XEX2" magic. Next it walks the
 * optional-header table: a count at byte 20, then 8-byte id/value pairs. The entry whose id equals
 * infoArray supplies an address, from which it reads media id, versions, title id, platform,
 * executable type and disc number and count. Byte-array fields are returned hex-encoded by their
 * getters.
 */
package com.soltevia.core.isoinfo;

import com.soltevia.core.shared.BitConverter;
import com.soltevia.core.shared.ISharedMethods;
import com.soltevia.core.shared.MyDataInputStream;

import java.io.ByteArrayInputStream;

public class XeXHeader
{
  private byte[] regions;
  
  public byte[] getRegions() { return this.regions; }
  
  private byte[] mediaId; public String getMediaId() { return ISharedMethods.bytesToHex(this.mediaId); }
  private int version; public int getVersion() { return this.version; }
  private int baseVersion; public int getBaseVersion() { return this.baseVersion; }
  private byte[] titleId; public String getTitleId() { return ISharedMethods.bytesToHex(this.titleId); }
  private byte platform; public String getPlatform() { return Byte.toString(this.platform); }
  
  private byte executableType; public String getExecutableType() { return Byte.toString(this.executableType); }
  private byte discNumber; public int getDiscNumber() { return this.discNumber; }
  private byte discCount; public int getDiscCount() { return this.discCount; }

  public XeXHeader(byte[] file)
    throws Exception
  {
    try (MyDataInputStream dis = new MyDataInputStream(new ByteArrayInputStream(file))) {
      try {
        // Regions are read before the magic check, so a non-XEX file can fail here on a bad offset
        // first.
        dis.seek(16L, MyDataInputStream.SeekOrigin.Begin);
        int fileHeaderOffset = dis.readIntB();
        
        // For example, a header offset of 4096 puts the regions at 4472.
        dis.seek(fileHeaderOffset + 376, MyDataInputStream.SeekOrigin.Begin);
        this.regions = dis.readBytes(4);
        
        dis.seek(0L, MyDataInputStream.SeekOrigin.Begin);
        byte[] data = dis.readBytes(4);
        String dataString = new String(data, "US-ASCII");
        if (dataString.equals("XEX2")) {
          dis.seek(20L, MyDataInputStream.SeekOrigin.Begin);
          int headerCount = dis.readIntB();
          byte[] infoArray = { 0, 4, 0, 6 };
          
          for (int i = 0; i < headerCount; i++) {
            byte[] headerIdArray = dis.readBytes(4);
            // Both arrays are decoded with the same byte order, so the match depends only on the
            // four bytes being equal.
            int headerId = BitConverter.toInt32L(headerIdArray, 0);
            if (headerId == BitConverter.toInt32L(infoArray, 0))
            {
              int dataAddress = dis.readIntB();
              // Seeking leaves the table, which is why the loop breaks right after these reads.
              dis.seek(dataAddress, MyDataInputStream.SeekOrigin.Begin);
              
              this.mediaId = dis.readBytes(4);
              this.version = dis.readIntB();
              this.baseVersion = dis.readIntB();
              this.titleId = dis.readBytes(4);
              this.platform = dis.readByte();
              this.executableType = dis.readByte();
              this.discNumber = dis.readByte();
              this.discCount = dis.readByte();
              break;
            }
            // Consumes the value half of an unmatched pair so the next read lands on the next id.
            dis.readIntB();
          }
        }
        else {
          dis.close();
          throw new RuntimeException("Extracted file is not XEX file");
        }
      }
      catch (RuntimeException ex)
      {
        dis.close();
        throw ex;
      }
    }
  }
  
  public void dispose()
  {
    this.mediaId = null;
    this.version = 0;
    this.baseVersion = 0;
    this.titleId = null;
    this.platform = 0;
    this.executableType = 0;
    this.discNumber = 0;
    this.discCount = 0;
  }
}
