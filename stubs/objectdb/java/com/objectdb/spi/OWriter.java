/*
 * Stand-in for ObjectDB's com.objectdb.spi.OWriter: the sink an entity writes its fields to.
 */
package com.objectdb.spi;

public interface OWriter {

    void writeElement(OType type, Object value);

    void writeStringValue(String value);

    void writeSInt32Value(int value);
}
