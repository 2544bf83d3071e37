/*
 * Stand-in for ObjectDB's com.objectdb.spi.OReader: the source an entity reads its stored fields
 * from.
 */
package com.objectdb.spi;

public interface OReader {

    String readStringValue();

    int readSInt32Value();

    /**
     * Sets the flags for the members read next and returns the previous flags.
     */
    int setMemberFlags(int flags);
}
