/*
 * Holds the full, editable description of one disc image: catalogue fields copied from its game
 * record, plus the disc number and file path, on top of the list-level state inherited from
 * GameLight. The constructor fills everything from one IsoEntity, and the setters let callers edit
 * fields afterwards. isInfosComplete judges whether the descriptive data is filled in, and
 * getFilePathFromGamesFolder derives a path relative to a games folder.
 */
package com.soltevia.vo;

import com.google.common.base.Strings;
import com.soltevia.dao.entity.GameEntity;
import com.soltevia.dao.entity.IsoEntity;

import java.io.File;

public class Game extends GameLight {

    public int getDiskCount() {
        return diskCount;
    }

    public void setDiskCount(int value) {
        diskCount = value;
    }

    public int getDiskNumber() {
        return diskNumber;
    }

    public void setDiskNumber(int value) {
        diskNumber = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String value) {
        titleId = value;
    }
    
    public String getFilePath() {
        return filepath;
    }

    public void setFilePath(String value) {
        filepath = value;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String value) {
        overview = value;
    }
    
    public String getOriginalReleaseDate() {
        return originalReleaseDate;
    }

    public void setOriginalReleaseDate(String value) {
        originalReleaseDate = value;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String value) {
        developer = value;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String value) {
        publisher = value;
    }
    
    public String getGenre() {
        return genre;
    }

    public void setGenre(String value) {
        genre = value;
    }

    public int getBannerSource() {
        return bannerSource;
    }

    public void setBannerSource(int value) {
        bannerSource = value;
    }

    public int getFrontCoverSource() {
        return frontCoverSource;
    }

    public void setFrontCoverSource(int value) {
        frontCoverSource = value;
    }

    public byte[] getRawBanner() {
        return rawBanner;
    }

    public void setRawBanner(byte[] value) {
        rawBanner = value;
    }
    
    /**
     * Requires isoEntity.getGame() to be non-null, otherwise the first read throws
     * NullPointerException. The superclass constructor runs first on the same entity. Here the
     * disk number and file path come from the disc image, and every other field comes from its
     * game record.
     */
    public Game(IsoEntity isoEntity) {
        super(isoEntity);
        GameEntity gameEntity = isoEntity.getGame();
        diskCount = gameEntity.getDiskCount();
        diskNumber = isoEntity.getDiskNumber();
        title = gameEntity.getTitle();
        titleId = gameEntity.getTitleId();
        filepath = isoEntity.getFilePath();
        overview = gameEntity.getOverview();
        originalReleaseDate = gameEntity.getOriginalReleaseDate();
        developer = gameEntity.getDeveloper();
        publisher = gameEntity.getPublisher();
        genre = gameEntity.getGenre();
        bannerSource = gameEntity.getBannerSource();
        frontCoverSource = gameEntity.getFrontCoverSource();
        rawBanner = gameEntity.getRawBanner();
    }

        
    /**
     * True only when title, overview, release date, developer, publisher and genre are each
     * non-null and non-empty, and both the inherited front cover and the banner are non-null.
     * Title id, disk numbers and the source ints are not checked, and an empty byte array counts
     * as present.
     */
    public boolean isInfosComplete() {
        return !Strings.isNullOrEmpty(this.getTitle()) && !Strings.isNullOrEmpty(this.getOverview())
                && !Strings.isNullOrEmpty(this.getOriginalReleaseDate()) && !Strings.isNullOrEmpty(this.getDeveloper())
                && !Strings.isNullOrEmpty(this.getPublisher()) && !Strings.isNullOrEmpty(this.getGenre())
                && this.getRawFrontCover() != null && this.getRawBanner() != null;
    }
    
    /**
     * Returns what follows the last "games" plus separator segment. With '/' as separator,
     * "/data/games/Halo/d1.iso" finds the segment at index 6, so the result starts at 12:
     * "Halo/d1.iso". With no segment, lastIndexOf gives -1 and substring starts at 5, dropping
     * five characters. A null path throws NullPointerException.
     */
    public String getFilePathFromGamesFolder() {
        String gameString = "games"+File.separator;
        int gameStringIndex = this.getFilePath().lastIndexOf(gameString);
        return this.getFilePath().substring(gameStringIndex+gameString.length());
    }
    
    
    private int diskCount;
    private int diskNumber;
    private String title;
    private String titleId = null;
    private String filepath;
    private String overview;
    private String originalReleaseDate;
    private String developer;
    private String publisher;
    private String genre;
    /**
     * Both source values start at 0, but the constructor overwrites them from the game record.
     */
    private int bannerSource = 0;
    private int frontCoverSource = 0;
    private byte[] rawBanner;

}
