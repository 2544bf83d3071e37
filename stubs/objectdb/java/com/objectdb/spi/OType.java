/*
 * Stand-in for ObjectDB's com.objectdb.spi.OType: the stored type of a member, handed to OWriter.
 */
package com.objectdb.spi;

public interface OType {
}
