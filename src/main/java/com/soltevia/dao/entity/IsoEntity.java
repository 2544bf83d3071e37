/*
 * Maps one disk image row of the XKB_ISO table, linked to exactly one game through a required
 * foreign key, with flags for selection, abgx verification and whether the image is loaded. The
 * constructor presets these flags so that a new row starts selected, loaded and unverified. The
 * DAO queries treat loaded = false as the cached set, and loaded together with selected as the
 * selected set.
 */
package com.soltevia.dao.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "XKB_ISO")
public class IsoEntity extends AbstractEntity {

    private static final long serialVersionUID = -1886121573179274318L;

    @Column(name = "XKB_DISK_NUMBER")
    private int diskNumber;
    
    @Column(name = "XKB_FILE_NAME")
    private String filename;
    
    @Column(name = "XKB_FILE_PATH")
    private String filePath;
    
    @Column(name = "XKB_SELECTED")
    private boolean selected;
    
    @Column(name = "XKB_ABGX_VERIFIED")
    private boolean abgxVerified;
    
    @Column(name = "XKB_LOADED")
    private boolean loaded;

    /**
     * The game is fetched lazily, so it is read on first access; the join column is not nullable,
     * so setGame must get a value before the row is flushed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "XKB_FK_GAME", nullable = false)
    private GameEntity game;

    public int getDiskNumber() {
        return diskNumber;
    }

    public void setDiskNumber(int value) {
        diskNumber = value;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String value) {
        filename = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        filePath = value;
    }
    
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public boolean isAbgxVerified() {
        return abgxVerified;
    }

    public void setAbgxVerified(boolean value) {
        abgxVerified = value;
    }
    
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean value) {
        loaded = value;
    }

    public GameEntity getGame() {
        return game;
    }

    public void setGame(GameEntity value) {
        game = value;
    }

    // DEFAULT CONSTRUCTOR

    public IsoEntity() {
        // diskNumber keeps the Java default of 0, and game stays null until a caller sets it.
        super();
        setFilename(null);
        setFilePath(null);
        setSelected(true);
        setAbgxVerified(false);
        setLoaded(true);
        setGame(null);
    }
}
