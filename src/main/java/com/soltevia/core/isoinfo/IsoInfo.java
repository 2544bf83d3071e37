/*
 * Opens a disc image file, decides its layout by probing for the media signature, reads the volume
 * descriptor into an Iso and loads default.xex through DefaultXeX. readGameInfo fixes the order:
 * open, read the descriptor, reject XSF, parse the executable, then close in a finally block
 * whether or not parsing threw. DefaultXeX reads through getReader and getIsoInfo, so it has to be
 * built after readIsoData and before closeFile. With readData false, nothing is opened and the
 * reader stays null.
 */
package com.soltevia.core.isoinfo;

import com.soltevia.core.shared.MyRandomAccessFile;
import com.soltevia.utils.XLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IsoInfo
{
  private String filePath; public String getFilePath() { return this.filePath; }
  private MyRandomAccessFile reader; public MyRandomAccessFile getReader() { return this.reader; }
  
  /**
   * XSF is the type until readIsoData runs.
   */
  public IsoType getIsoType() { return this.isoType; } private IsoType isoType = IsoType.XSF;
  
  private Iso isoInfo = new Iso();
  public Iso getIsoInfo() { return this.isoInfo; }
  
  private DefaultXeX defaultXeX; public DefaultXeX getDefaultXeX() { return this.defaultXeX; }

  public IsoInfo(String path)
    throws Exception
  {
    this(path, true);
  }
  
  public IsoInfo(String path, boolean readData) throws Exception
  {
    this.filePath = path;
    if (readData) this.readGameInfo();
  }
  
  /**
   * Afterwards isoType is GDF, not the XSF a new instance starts with.
   */
  public void dispose()
  {
    closeFile();
    if (this.defaultXeX != null) this.defaultXeX.dispose();
    this.isoType = IsoType.GDF;
    this.isoInfo = new Iso();
  }
  
  private void closeFile() {
    this.filePath = "";
    try { if (this.reader != null) this.reader.close();
    } catch (IOException ex) {
      XLogger.error(ex);
    }
  }
  
  private void readDefaultXex() throws Exception {
    this.defaultXeX = new DefaultXeX(this);
  }
  
  /**
   * XSF is set only when the signature sits at partition offset 0.
   */
  private void checkIfXbox360Iso() {
    if (this.isoType == IsoType.XSF) {
      throw new RuntimeException("Provided iso is not XBOX360 iso");
    }
  }
  
  private void readIsoData() throws IOException {
    try {
      this.isoInfo = new Iso();
      this.isoInfo.sectorSize = 2048;
      
      // The descriptor lies in sector 32, at 32 × 2048 = 65536 bytes, plus the partition offset.
      this.reader.seek(32 * this.isoInfo.sectorSize);
      byte[] data = this.reader.readBytes(20);
      String dataString = new String(data, "US-ASCII");
      // Offset 0 is probed first and the GDF offset second; any other image is taken as XGD3
      // without checking its signature.
      if (dataString.equals("MICROSOFT*XBOX*MEDIA")) {
        this.isoType = IsoType.XSF;
        this.isoInfo.rootOffset = this.isoType.getValue();
      } else {
        this.reader.seek(32 * this.isoInfo.sectorSize + IsoType.GDF.getValue());
        data = this.reader.readBytes(20);
        dataString = new String(data, "US-ASCII");
        if (dataString.equals("MICROSOFT*XBOX*MEDIA")) {
          this.isoType = IsoType.GDF;
          this.isoInfo.rootOffset = this.isoType.getValue();
        } else {
          this.isoType = IsoType.XGD3;
          this.isoInfo.rootOffset = this.isoType.getValue();
        }
      }
      
      this.reader.seek(32 * this.isoInfo.sectorSize + this.isoInfo.rootOffset);
      
      this.isoInfo.identifier = new byte[20];
      this.reader.read(this.isoInfo.identifier, 0, this.isoInfo.identifier.length);
      this.isoInfo.rootDirSector = this.reader.readInt();
      this.isoInfo.rootDirSize = this.reader.readInt();
      this.isoInfo.imageCreationTime = new byte[8];
      this.reader.read(this.isoInfo.imageCreationTime, 0, this.isoInfo.imageCreationTime.length);
      // Counts only bytes after the partition offset, and volumeSectors drops any partial sector;
      // for example, 5000 bytes gives 2 sectors.
      this.isoInfo.volumeSize = (this.reader.length() - this.isoInfo.rootOffset);
      this.isoInfo.volumeSectors = ((int)(this.isoInfo.volumeSize / this.isoInfo.sectorSize));
    } catch (RuntimeException ex) {
      throw new RuntimeException("Cannot read ISO info", ex);
    }
  }
  
  private boolean checkPath() {
    if ((this.filePath == null) || (this.filePath.trim().length() == 0)) { return false;
    }
    // isFile is false for directories and for missing paths.
    return new File(this.filePath).isFile();
  }
  
  private void openIsoFile() throws Exception {
    if (checkPath()) {
      try {
        File f = new File(this.filePath);
        this.reader = new MyRandomAccessFile(f, "r");
        return;
      }
      catch (RuntimeException ex) {
        throw ex;
      }
    }
    throw new FileNotFoundException("Provided path is not correct");
  }
  
  private void readGameInfo() throws Exception
  {
    openIsoFile();
    try {
      readIsoData();
      checkIfXbox360Iso();
      readDefaultXex();
    } finally {
      closeFile();
    }
  }
}
