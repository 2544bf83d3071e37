/*
 * Stand-in for ObjectDB's com.objectdb.spi.TrackableUserType: the type of an entity that carries a
 * Tracker.
 */
package com.objectdb.spi;

public interface TrackableUserType {

    void __odbSetTracker(Tracker tracker);
}
