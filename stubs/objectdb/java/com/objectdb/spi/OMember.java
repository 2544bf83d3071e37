/*
 * Stand-in for ObjectDB's com.objectdb.spi.OMember: one persistent field of an entity, by index and
 * type, as the entities' __odbReadMember/__odbWriteMember see it.
 */
package com.objectdb.spi;

public interface OMember {

    int getMemberIx();

    OType getType();

    Object readAndAdjust(OReader reader);
}
