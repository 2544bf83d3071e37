/*
 * Maps a game record, keyed by a unique title ID, to the XKB_GAME table through JPA annotations
 * and keeps it persistable under ObjectDB's TrackableUserType contract. Every public getter and
 * setter goes through a static __odbGet_/__odbSet_ pair. That pair reports the read or change to
 * the attached Tracker, if one is set, using the member's index offset by AbstractEntity's member
 * count. The content methods write and read members 0 to 12 in one fixed order, while the isos
 * list (member 13) is handled only through the per-member methods. isInfosComplete reads the
 * descriptive fields through the same getters to decide whether the record is fully filled in.
 */
package com.soltevia.dao.entity;

import com.google.common.base.Strings;
import com.objectdb.spi.OMember;
import com.objectdb.spi.OReader;
import com.objectdb.spi.OType;
import com.objectdb.spi.OWriter;
import com.objectdb.spi.TrackableUserType;
import com.objectdb.spi.Tracker;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "XKB_GAME")
public class GameEntity extends AbstractEntity implements TrackableUserType
{

	// PROPERTIES //

	private static final long serialVersionUID = 2317427585770899756L;

	/**
	 * Declared unique, so the table allows only one game per title ID; the constructor leaves it
	 * null until a setter is called.
	 */
	@Column(name = "XKB_TITLE_ID", unique = true)
	private String titleId;
	/**
	 * Stored as a byte array and passed through the type-aware writeElement/readAndAdjust calls,
	 * not the plain value readers and writers used for strings and ints.
	 */
	@Column(name = "XKB_REGIONS")
	private byte[] regions;
	/**
	 * Not assigned by the constructor, so a new entity starts at the Java default of 0.
	 */
	@Column(name = "XKB_DISK_COUNT")
	private int diskCount;

	/**
	 * title through genre are plain strings; isInfosComplete requires each one to be non-null and
	 * non-empty.
	 */
	@Column(name = "XKB_TITLE")
	private String title;
	@Column(name = "XKB_OVERVIEW")
	private String overview;
	@Column(name = "XKB_ORIGINAL_RELEASE_DATE")
	private String originalReleaseDate;
	@Column(name = "XKB_DEVELOPER")
	private String developer;
	@Column(name = "XKB_PUBLISHER")
	private String publisher;
	@Column(name = "XKB_GENRE")
	private String genre;
	/**
	 * The constructor sets this to -1, but __odbClear and __odbClearMember reset it to 0;
	 * frontCoverSource follows the same pattern.
	 */
	@Column(name = "XKB_BANNER_SOURCE")
	private int bannerSource;
	/**
	 * Large object marked for lazy fetching under JPA; isInfosComplete treats a null banner as
	 * incomplete, and rawFrontCover below is handled the same way.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "XKB_RAW_BANNER")
	private byte[] rawBanner;
	@Column(name = "XKB_FRONT_COVER_SOURCE")
	private int frontCoverSource;
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "XKB_RAW_FRONT_COVER")
	private byte[] rawFrontCover;

	/**
	 * Inverse side of a one-to-many relation owned by IsoEntity's game field; with orphanRemoval,
	 * ISOs dropped from this list are removed. As member 13 it is skipped by the bulk content
	 * write and read.
	 */
	@OneToMany(mappedBy = "game", orphanRemoval = true)
	private List<IsoEntity> isos;

	// Getters

	public String getTitleId() {
		// Each getter delegates to its static accessor, so an attached tracker is told about the
		// read before the field value is returned.
		return __odbGet_titleId(this);
	}

	public byte[] getRegions() {
		return __odbGet_regions(this);
	}

	public int getDiskCount() {
		return __odbGet_diskCount(this);
	}

	public String getTitle() {
		return __odbGet_title(this);
	}

	public String getOverview() {
		return __odbGet_overview(this);
	}

	public String getOriginalReleaseDate() {
		return __odbGet_originalReleaseDate(this);
	}

	public String getDeveloper() {
		return __odbGet_developer(this);
	}

	public String getPublisher() {
		return __odbGet_publisher(this);
	}

	public String getGenre() {
		return __odbGet_genre(this);
	}

	public int getBannerSource() {
		return __odbGet_bannerSource(this);
	}

	public byte[] getRawBanner() {
		return __odbGet_rawBanner(this);
	}

	public int getFrontCoverSource() {
		return __odbGet_frontCoverSource(this);
	}

	public byte[] getRawFrontCover() {
		return __odbGet_rawFrontCover(this);
	}

	/**
	 * Returns a read-only view, so callers can change the collection only through setIsos.
	 * Collections.unmodifiableList rejects null, so the list must be non-null. The constructor
	 * provides one, but __odbClear and __odbClearMember set it back to null.
	 */
	public List<IsoEntity> getIsos() {
		return Collections.unmodifiableList(__odbGet_isos(this));
	}

	// Setters

	public void setTitleId(String titleId) {
		// Each setter delegates to its static mutator, so the assignment is reported to an
		// attached tracker.
		__odbSet_titleId(this, titleId);
	}

	public void setRegions(byte[] value) {
		__odbSet_regions(this, value);
	}

	public void setDiskCount(int diskCount) {
		__odbSet_diskCount(this, diskCount);
	}

	public void setTitle(String title) {
		__odbSet_title(this, title);
	}

	public void setOverview(String overview) {
		__odbSet_overview(this, overview);
	}

	public void setOriginalReleaseDate(String originalReleaseDate) {
		__odbSet_originalReleaseDate(this, originalReleaseDate);
	}

	public void setDeveloper(String developer) {
		__odbSet_developer(this, developer);
	}

	public void setPublisher(String publisher) {
		__odbSet_publisher(this, publisher);
	}

	public void setGenre(String genre) {
		__odbSet_genre(this, genre);
	}

	public void setBannerSource(int bannerSource) {
		__odbSet_bannerSource(this, bannerSource);
	}

	public void setRawBanner(byte[] rawBanner) {
		__odbSet_rawBanner(this, rawBanner);
	}

	public void setFrontCoverSource(int frontCoverSource) {
		__odbSet_frontCoverSource(this, frontCoverSource);
	}

	public void setRawFrontCover(byte[] rawFrontCover) {
		__odbSet_rawFrontCover(this, rawFrontCover);
	}

	/**
	 * Stores the given list reference itself, so later changes to the caller's list are seen by
	 * this entity.
	 */
	public void setIsos(List<IsoEntity> isos) {
		__odbSet_isos(this, isos);
	}

	// CONSTRUCTORS //

	public GameEntity() {
		// Assignments go through the mutators rather than the fields. Both source codes start at
		// -1, and isos starts as an empty ArrayList so getIsos works on a new entity.
		__odbSet_titleId(this, null);
		__odbSet_bannerSource(this, -1);
		__odbSet_rawBanner(this, null);
		__odbSet_frontCoverSource(this, -1);
		__odbSet_rawFrontCover(this, null);
		__odbSet_isos(this, new ArrayList<IsoEntity>());
	}

	// PUBLIC METHODS //

	public boolean isInfosComplete() {
		// Short-circuits left to right: all six text fields must be non-null and non-empty, and
		// both image arrays must be non-null. For example, a non-empty title with an empty
		// overview returns false at the second test without reading further. titleId, regions,
		// diskCount and the two source codes are not checked.
		return 	!Strings.isNullOrEmpty(getTitle()) &&
				!Strings.isNullOrEmpty(getOverview()) &&
				!Strings.isNullOrEmpty(getOriginalReleaseDate()) &&
				!Strings.isNullOrEmpty(getDeveloper()) &&
				!Strings.isNullOrEmpty(getPublisher()) &&
				!Strings.isNullOrEmpty(getGenre()) &&
				getRawFrontCover() != null &&
				getRawBanner() != null;
	}

	/**
	 * Constant returned by __odbGetVersionCrc; it does not depend on any field value.
	 */
	public static final long __odbVersionCrc = 3511667554478271717L;

	/**
	 * Creates blank instances through the public constructor, so they start with the same -1
	 * source codes and empty ISO list.
	 */
	public TrackableUserType __odbNewInstance()
	{
		return new GameEntity();
	}

	/**
	 * Java serialization hook: notifies the tracker with -1 rather than a member index, then
	 * writes the fields the default way.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		if (__odbTracker != null)
			__odbTracker.beforeAccess(-1);
		out.defaultWriteObject();
	}

	/**
	 * With no tracker, or when beforeModifyMember returns false, the field is simply assigned.
	 * Otherwise it is assigned and afterModify is called. The index is 0 plus the parent's member
	 * count; every mutator below follows this pattern with its own index.
	 */
	public static void __odbSet_titleId(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(0+AbstractEntity.__odbGetMemberCount()))
			e.titleId = val;
		else
		{
			e.titleId = val;
			e.__odbTracker.afterModify();
		}
	}

	/**
	 * Calls beforeAccess with the member index before the field is read; with no tracker the field
	 * is returned directly.
	 */
	public static String __odbGet_titleId(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(0+AbstractEntity.__odbGetMemberCount());
		return e.titleId;
	}

	public static void __odbSet_regions(GameEntity e,byte[] val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(1+AbstractEntity.__odbGetMemberCount()))
			e.regions = val;
		else
		{
			e.regions = val;
			e.__odbTracker.afterModify();
		}
	}

	/**
	 * The index is 1 plus the parent's count; if AbstractEntity reported 2 members, this read
	 * would be reported as index 3.
	 */
	public static byte[] __odbGet_regions(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(1+AbstractEntity.__odbGetMemberCount());
		return e.regions;
	}

	public static void __odbSet_diskCount(GameEntity e,int val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(2+AbstractEntity.__odbGetMemberCount()))
			e.diskCount = val;
		else
		{
			e.diskCount = val;
			e.__odbTracker.afterModify();
		}
	}

	public static int __odbGet_diskCount(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(2+AbstractEntity.__odbGetMemberCount());
		return e.diskCount;
	}

	public static void __odbSet_title(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(3+AbstractEntity.__odbGetMemberCount()))
			e.title = val;
		else
		{
			e.title = val;
			e.__odbTracker.afterModify();
		}
	}

	public static String __odbGet_title(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(3+AbstractEntity.__odbGetMemberCount());
		return e.title;
	}

	public static void __odbSet_overview(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(4+AbstractEntity.__odbGetMemberCount()))
			e.overview = val;
		else
		{
			e.overview = val;
			e.__odbTracker.afterModify();
		}
	}

	public static String __odbGet_overview(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(4+AbstractEntity.__odbGetMemberCount());
		return e.overview;
	}

	public static void __odbSet_originalReleaseDate(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(5+AbstractEntity.__odbGetMemberCount()))
			e.originalReleaseDate = val;
		else
		{
			e.originalReleaseDate = val;
			e.__odbTracker.afterModify();
		}
	}

	public static String __odbGet_originalReleaseDate(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(5+AbstractEntity.__odbGetMemberCount());
		return e.originalReleaseDate;
	}

	public static void __odbSet_developer(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(6+AbstractEntity.__odbGetMemberCount()))
			e.developer = val;
		else
		{
			e.developer = val;
			e.__odbTracker.afterModify();
		}
	}

	public static String __odbGet_developer(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(6+AbstractEntity.__odbGetMemberCount());
		return e.developer;
	}

	public static void __odbSet_publisher(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(7+AbstractEntity.__odbGetMemberCount()))
			e.publisher = val;
		else
		{
			e.publisher = val;
			e.__odbTracker.afterModify();
		}
	}

	public static String __odbGet_publisher(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(7+AbstractEntity.__odbGetMemberCount());
		return e.publisher;
	}

	public static void __odbSet_genre(GameEntity e,String val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(8+AbstractEntity.__odbGetMemberCount()))
			e.genre = val;
		else
		{
			e.genre = val;
			e.__odbTracker.afterModify();
		}
	}

	public static String __odbGet_genre(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(8+AbstractEntity.__odbGetMemberCount());
		return e.genre;
	}

	public static void __odbSet_bannerSource(GameEntity e,int val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(9+AbstractEntity.__odbGetMemberCount()))
			e.bannerSource = val;
		else
		{
			e.bannerSource = val;
			e.__odbTracker.afterModify();
		}
	}

	public static int __odbGet_bannerSource(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(9+AbstractEntity.__odbGetMemberCount());
		return e.bannerSource;
	}

	/**
	 * Member index 10; the same relative index selects this field's type in __odbWriteContent and
	 * its OMember in __odbReadContent.
	 */
	public static void __odbSet_rawBanner(GameEntity e,byte[] val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(10+AbstractEntity.__odbGetMemberCount()))
			e.rawBanner = val;
		else
		{
			e.rawBanner = val;
			e.__odbTracker.afterModify();
		}
	}

	public static byte[] __odbGet_rawBanner(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(10+AbstractEntity.__odbGetMemberCount());
		return e.rawBanner;
	}

	public static void __odbSet_frontCoverSource(GameEntity e,int val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(11+AbstractEntity.__odbGetMemberCount()))
			e.frontCoverSource = val;
		else
		{
			e.frontCoverSource = val;
			e.__odbTracker.afterModify();
		}
	}

	public static int __odbGet_frontCoverSource(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(11+AbstractEntity.__odbGetMemberCount());
		return e.frontCoverSource;
	}

	public static void __odbSet_rawFrontCover(GameEntity e,byte[] val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(12+AbstractEntity.__odbGetMemberCount()))
			e.rawFrontCover = val;
		else
		{
			e.rawFrontCover = val;
			e.__odbTracker.afterModify();
		}
	}

	public static byte[] __odbGet_rawFrontCover(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(12+AbstractEntity.__odbGetMemberCount());
		return e.rawFrontCover;
	}

	/**
	 * Takes a raw List, so any list is accepted at this level; only the public setter narrows it
	 * to List<IsoEntity>.
	 */
	public static void __odbSet_isos(GameEntity e,List val)
	{
		if (e.__odbTracker==null || !e.__odbTracker.beforeModifyMember(13+AbstractEntity.__odbGetMemberCount()))
			e.isos = val;
		else
		{
			e.isos = val;
			e.__odbTracker.afterModify();
		}
	}

	public static List __odbGet_isos(GameEntity e)
	{
		if (e.__odbTracker!=null)
			e.__odbTracker.beforeAccess(13+AbstractEntity.__odbGetMemberCount());
		return e.isos;
	}

	/**
	 * Marks where this class's members end: 14 own members (indexes 0 to 13) added to the parent's
	 * count.
	 */
	public static int __odbGetMemberCount()
	{
		return 14+AbstractEntity.__odbGetMemberCount();
	}

	/**
	 * Clears the parent's members first, then nulls or zeroes every own field without notifying
	 * the tracker, including isos and the two source codes.
	 */
	public void __odbClear()
	{
		super.__odbClear();
			titleId = null;
			regions = null;
			diskCount = 0;
			title = null;
			overview = null;
			originalReleaseDate = null;
			developer = null;
			publisher = null;
			genre = null;
			bannerSource = 0;
			rawBanner = null;
			frontCoverSource = 0;
			rawFrontCover = null;
			isos = null;
	}

	/**
	 * The order must match __odbReadContent exactly, after the parent's members. Strings and ints
	 * use value writers, and byte arrays use writeElement with the type at their member index.
	 * isos is not written here; __odbWriteMember handles it.
	 */
	public void __odbWriteContent(OType[] types, OWriter out)
	{
		super.__odbWriteContent(types, out);
		int base = AbstractEntity.__odbGetMemberCount();
		out.writeStringValue(titleId);
		out.writeElement(types[1+base], regions);
		out.writeSInt32Value(diskCount);
		out.writeStringValue(title);
		out.writeStringValue(overview);
		out.writeStringValue(originalReleaseDate);
		out.writeStringValue(developer);
		out.writeStringValue(publisher);
		out.writeStringValue(genre);
		out.writeSInt32Value(bannerSource);
		out.writeElement(types[10+base], rawBanner);
		out.writeSInt32Value(frontCoverSource);
		out.writeElement(types[12+base], rawFrontCover);
	}

	/**
	 * Reads the same 13 members in the order __odbWriteContent wrote them; swapping two lines
	 * would load one field's data into another. isos is left untouched and arrives through
	 * __odbReadMember.
	 */
	public void __odbReadContent(OMember[] members, OReader in)
	{
		super.__odbReadContent(members, in);
		int base = AbstractEntity.__odbGetMemberCount();
		titleId = in.readStringValue();
		regions = (byte[])members[1+base].readAndAdjust(in);
		diskCount = in.readSInt32Value();
		title = in.readStringValue();
		overview = in.readStringValue();
		originalReleaseDate = in.readStringValue();
		developer = in.readStringValue();
		publisher = in.readStringValue();
		genre = in.readStringValue();
		bannerSource = in.readSInt32Value();
		rawBanner = (byte[])members[10+base].readAndAdjust(in);
		frontCoverSource = in.readSInt32Value();
		rawFrontCover = (byte[])members[12+base].readAndAdjust(in);
	}

	public void __odbWriteMember(OMember member, OWriter out)
	{
		// Only isos (relative index 13) is written individually by this class; every other index,
		// including the parent's, goes to the superclass.
		switch(member.getMemberIx()-AbstractEntity.__odbGetMemberCount())
		{
		case 13:
			out.writeElement(member.getType(),isos);
			break;
		default:
			super.__odbWriteMember(member, out);
		}
	}

	public void __odbReadMember(OMember member, OReader in)
	{
		// Subtracting the parent's count turns a global index into 0 to 13; negative results fall
		// to default and are read by the superclass.
		switch(member.getMemberIx()-AbstractEntity.__odbGetMemberCount())
		{
		case 0:
			titleId = in.readStringValue();
			break;
		case 1:
			regions = (byte[])member.readAndAdjust(in);
			break;
		case 2:
			diskCount = in.readSInt32Value();
			break;
		case 3:
			title = in.readStringValue();
			break;
		case 4:
			overview = in.readStringValue();
			break;
		case 5:
			originalReleaseDate = in.readStringValue();
			break;
		case 6:
			developer = in.readStringValue();
			break;
		case 7:
			publisher = in.readStringValue();
			break;
		case 8:
			genre = in.readStringValue();
			break;
		case 9:
			bannerSource = in.readSInt32Value();
			break;
		case 10:
			rawBanner = (byte[])member.readAndAdjust(in);
			break;
		case 11:
			frontCoverSource = in.readSInt32Value();
			break;
		case 12:
			rawFrontCover = (byte[])member.readAndAdjust(in);
			break;
		case 13:
		{
			// The member flags are swapped to 1024 only for the list read, and the previous flags
			// are restored afterwards so later reads see the old setting.
			int oldFlags = in.setMemberFlags(1024);
			isos = (List)member.readAndAdjust(in);
			in.setMemberFlags(oldFlags);
			break;
		}
		default:
			super.__odbReadMember(member, in);
		}
	}

	/**
	 * Assigns without tracker notification. The unboxing casts require a non-null Integer for the
	 * three int members: another type throws ClassCastException and null throws
	 * NullPointerException.
	 */
	public void __odbSetMember(int memberIx, Object val)
	{
		switch(memberIx-AbstractEntity.__odbGetMemberCount())
		{
		case 0:
			titleId = (String)val;
			break;
		case 1:
			regions = (byte[])val;
			break;
		case 2:
			diskCount = ((Integer)val).intValue();
			break;
		case 3:
			title = (String)val;
			break;
		case 4:
			overview = (String)val;
			break;
		case 5:
			originalReleaseDate = (String)val;
			break;
		case 6:
			developer = (String)val;
			break;
		case 7:
			publisher = (String)val;
			break;
		case 8:
			genre = (String)val;
			break;
		case 9:
			bannerSource = ((Integer)val).intValue();
			break;
		case 10:
			rawBanner = (byte[])val;
			break;
		case 11:
			frontCoverSource = ((Integer)val).intValue();
			break;
		case 12:
			rawFrontCover = (byte[])val;
			break;
		case 13:
			isos = (List)val;
			break;
		default:
			super.__odbSetMember(memberIx, val);
		}
	}

	/**
	 * Int members are autoboxed into Integer; indexes outside 0 to 13 are looked up in the parent.
	 */
	public Object __odbGetMember(int memberIx)
	{
		Object val = null;
		switch(memberIx-AbstractEntity.__odbGetMemberCount())
		{
			case 0:
				val = titleId;
				break;
			case 1:
				val = regions;
				break;
			case 2:
				val = diskCount;
				break;
			case 3:
				val = title;
				break;
			case 4:
				val = overview;
				break;
			case 5:
				val = originalReleaseDate;
				break;
			case 6:
				val = developer;
				break;
			case 7:
				val = publisher;
				break;
			case 8:
				val = genre;
				break;
			case 9:
				val = bannerSource;
				break;
			case 10:
				val = rawBanner;
				break;
			case 11:
				val = frontCoverSource;
				break;
			case 12:
				val = rawFrontCover;
				break;
			case 13:
				val = isos;
				break;
			default:
				val = super.__odbGetMember(memberIx);
		}
		return val;
	}

	/**
	 * Answers only the three int members, widened to long; any other index, including this class's
	 * non-numeric members, is passed to the parent.
	 */
	public long __odbGetNumMember(int memberIx)
	{
		long numMember = 0;
		switch(memberIx-AbstractEntity.__odbGetMemberCount())
		{
			case 2:
				numMember = diskCount;
				break;
			case 9:
				numMember = bannerSource;
				break;
			case 11:
				numMember = frontCoverSource;
				break;
			default:
				numMember = super.__odbGetNumMember(memberIx);
		}
		return numMember;
	}

	/**
	 * Resets one member to its Java default without tracker notification; the source codes become
	 * 0, not the constructor's -1.
	 */
	public void __odbClearMember(int memberIx)
	{
		switch(memberIx-AbstractEntity.__odbGetMemberCount())
		{
		case 0:
			titleId = null;
			break;
		case 1:
			regions = null;
			break;
		case 2:
			diskCount = 0;
			break;
		case 3:
			title = null;
			break;
		case 4:
			overview = null;
			break;
		case 5:
			originalReleaseDate = null;
			break;
		case 6:
			developer = null;
			break;
		case 7:
			publisher = null;
			break;
		case 8:
			genre = null;
			break;
		case 9:
			bannerSource = 0;
			break;
		case 10:
			rawBanner = null;
			break;
		case 11:
			frontCoverSource = 0;
			break;
		case 12:
			rawFrontCover = null;
			break;
		case 13:
			isos = null;
			break;
		default:
			super.__odbClearMember(memberIx);
		}
	}

	public long __odbGetVersionCrc()
	{
		return __odbVersionCrc;
	}

	/**
	 * Clones through the superclass and passes the copy through Tracker.fixClone before returning
	 * it.
	 */
	public Object __odbsuperClone() throws CloneNotSupportedException
	{
		return Tracker.fixClone(super.clone());
	}
}
