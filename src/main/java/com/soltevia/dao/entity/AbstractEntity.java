/*
 * Base persistent type that gives each subclass a generated Long id and bases equality and hashing
 * on it. Reads and writes of the id go through the static __odbGet_id and __odbSet_id accessors,
 * which notify an attached ObjectDB Tracker before access and around changes, and act on the field
 * alone when no tracker is set. The other __odb members let ObjectDB make new instances, read,
 * write, set and clear the single member by index, and report the type's version CRC.
 */
package com.soltevia.dao.entity;

import com.objectdb.spi.OMember;
import com.objectdb.spi.OReader;
import com.objectdb.spi.OType;
import com.objectdb.spi.OWriter;
import com.objectdb.spi.TrackableUserType;
import com.objectdb.spi.Tracker;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class AbstractEntity implements Serializable, TrackableUserType {

    private static final long serialVersionUID = -6733083487987453501L;
    public static final long __odbVersionCrc = 71626987879979453L;
    @Id
    @GeneratedValue
    private Long id;

    public Object __odbsuperClone() throws CloneNotSupportedException {
        // Object.clone throws CloneNotSupportedException unless the runtime subclass implements
        // Cloneable; the copy is then passed to Tracker.fixClone.
        return Tracker.fixClone(super.clone());
    }

  public void setId(Long value) {
    __odbSet_id(this, value);
  }

   public Long getId() {
    return __odbGet_id(this);
  }

    @Override
    public int hashCode() {
        // Without an id this is the identity hash; once an id is set it becomes the id's hash, so
        // the value changes when an id is assigned.
        int hashCode = super.hashCode();
        if (__odbGet_id(this) != null) {
            hashCode = __odbGet_id(this).hashCode();
        }

        return hashCode;
    }

    /**
     * Any two AbstractEntity instances, whatever subclass, are equal when their ids are equal. An
     * entity without an id yet equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retval = false;
        if (obj instanceof AbstractEntity) {
            // If this has an id and obj does not, Long.equals(null) yields false.
            retval = (__odbGet_id(this) != null) ? __odbGet_id(this).equals(__odbGet_id((AbstractEntity) obj)) : this == obj;
        }

        return retval;
    }

    /*
     * * * * * * * * * * * * * * * * * * * *
     * * *    ODB objectdb.com
     * * * * * * * * * * * * * * * * * * * *
     */
    public AbstractEntity() {
    }

    /**
     * Transient, so Java serialization never writes it; when null, the accessors touch the field
     * directly.
     */
    protected transient Tracker __odbTracker;

    public void __odbSetTracker(Tracker tracker) {
        __odbTracker = tracker;
    }

    public Tracker __odbGetTracker() {
        return __odbTracker;
    }

    public TrackableUserType __odbNewInstance() {
        return new AbstractEntity();
    }

    /**
     * Notifies the tracker with index -1 rather than a member index before default serialization
     * writes the fields.
     */
    private void writeObject(ObjectOutputStream __odbOut) throws IOException {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(-1);
        }

        __odbOut.defaultWriteObject();
    }

    /**
     * Index of id among this type's persistent members; the switch cases below use the same 0.
     */
    private static final int __odbIx_id = 0;

    public static void __odbSet_id(AbstractEntity __odbInstance, Long id) {
        // The field is changed under tracking only when beforeModifyMember returns true;
        // otherwise, or with no tracker, it is set without notification, so afterModify runs only
        // on the tracked path.
        if (__odbInstance.__odbTracker != null && __odbInstance.__odbTracker.beforeModifyMember(__odbIx_id)) {
            __odbInstance.id = id;
            __odbInstance.__odbTracker.afterModify();
        } else {
            __odbInstance.id = id;
        }
    }

    public static Long __odbGet_id(AbstractEntity __odbInstance) {
        if (__odbInstance.__odbTracker != null) {
            __odbInstance.__odbTracker.beforeAccess(__odbIx_id);
        }

        return __odbInstance.id;
    }

    public static int __odbGetMemberCount() {
        return 1;
    }

    public void __odbClear() {
    }

    public void __odbWriteContent(OType[] types, OWriter __odbW) {
    }

    /**
     * Any index other than 0 throws IllegalArgumentException, as in every per-member method below.
     */
    public void __odbWriteMember(OMember member, OWriter __odbW) {
        switch (member.getMemberIx()) {
            case 0:
                __odbW.writeElement(member.getType(), id);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void __odbReadContent(OMember[] members, OReader __odbR) {
    }

    public void __odbReadMember(OMember member, OReader __odbR) {
        switch (member.getMemberIx()) {
            case 0:
                // Writes the field directly, bypassing the tracker notification done by
                // __odbSet_id.
                id = (Long) member.readAndAdjust(__odbR);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void __odbSetMember(int memberIx, Object value) {
        switch (memberIx) {
            case 0:
                id = (Long) value;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public Object __odbGetMember(int memberIx) {
        switch (memberIx) {
            case 0:
                return id;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void __odbSetNumMember(int memberIx, long value) {
        switch (memberIx) {
            case 0:
                id = value;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public long __odbGetNumMember(int memberIx) {
        switch (memberIx) {
            case 0:
                // Unboxing throws NullPointerException while id is still null.
                return id;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void __odbClearMember(int memberIx) {
        switch (memberIx) {
            case 0:
                id = null;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public long __odbGetVersionCrc() {
        return __odbVersionCrc;
    }

}
