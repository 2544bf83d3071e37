/*
 * Stand-in for ObjectDB's com.objectdb.spi.Tracker: the hooks an enhanced entity calls around each
 * read and write of its fields. Nothing sets a tracker here (EclipseLink reads the fields directly),
 * so the entities' __odbTracker stays null and these hooks are never reached.
 */
package com.objectdb.spi;

public interface Tracker {

    /**
     * Detaches a fresh clone from the tracker of the object it was copied from.
     */
    static Object fixClone(Object clone) {
        if (clone instanceof TrackableUserType) {
            ((TrackableUserType) clone).__odbSetTracker(null);
        }
        return clone;
    }

    void beforeAccess(int memberIx);

    boolean beforeModifyMember(int memberIx);

    void afterModify();
}
