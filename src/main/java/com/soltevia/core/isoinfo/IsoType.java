/*
 * Names the three image layouts by the byte offset of their data partition within the file, which
 * IsoInfo adds to descriptor and directory positions. Each constant registers itself in a
 * value-to-constant map as it is built, and forValue returns null for any unregistered number.
 */
package com.soltevia.core.isoinfo;

import java.util.HashMap;

public enum IsoType
{
  GDF(265879552),
  XGD3(34078720),
  XSF(0);
  
  private final int intValue;
  private static HashMap<Integer, IsoType> mappings;
  
  private IsoType(int value) { this.intValue = value;
    getMappings().put(Integer.valueOf(value), this);
  }
  
  public int getValue() { return this.intValue; }
  
  /**
   * Enum constants are built before other static fields are initialised, so the map is created
   * lazily here rather than by a field initializer, which would run too late.
   */
  private static HashMap<Integer, IsoType> getMappings() {
    synchronized (IsoType.class) {
      if (mappings == null) mappings = new HashMap<>();
      return mappings; }
  }
  
  public static IsoType forValue(int value) {
    return getMappings().get(Integer.valueOf(value));
  }
}
