/*
 * Plain holder for the volume-descriptor values that IsoInfo reads: root directory location and
 * size, sector size, partition offset and volume size. clone copies field by field, so both
 * instances share the identifier and imageCreationTime arrays.
 */
package com.soltevia.core.isoinfo;

public class Iso implements Cloneable
{
  public byte[] identifier;
  public int rootDirSector;
  public int rootDirSize;
  public byte[] imageCreationTime;
  public int sectorSize;
  public int rootOffset;
  public long volumeSize;
  public int volumeSectors;
  
  public Iso() {}
  
  @Override
  public Iso clone()
    throws CloneNotSupportedException
  {
    super.clone();
    Iso iso = new Iso();
    iso.identifier = this.identifier;
    iso.rootDirSector = this.rootDirSector;
    iso.rootDirSize = this.rootDirSize;
    iso.imageCreationTime = this.imageCreationTime;
    iso.sectorSize = this.sectorSize;
    iso.rootOffset = this.rootOffset;
    iso.volumeSize = this.volumeSize;
    iso.volumeSectors = this.volumeSectors;
    
    return iso;
  }
}
