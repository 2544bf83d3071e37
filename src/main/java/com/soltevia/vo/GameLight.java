/*
 * Keeps the per-disc state a list needs. Ids, filename, regions and the load flag are plain
 * fields. The front cover, completeness, selection and verification flags are JavaFX properties
 * that views can bind to or observe. Everything is read once from an IsoEntity and its game record
 * during construction. Afterwards the setters change single values, and update refreshes the cover
 * and completeness from an edited Game.
 */
package com.soltevia.vo;

import com.soltevia.dao.entity.GameEntity;
import com.soltevia.dao.entity.IsoEntity;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * Représente le contenu du game dao/entity mais également les informations propres à l'utilisateur
 */
public class GameLight {

    public byte[] getRegions() {
        return regions;
    }

    public Long getGameId() {
        return gameId;
    }

    public Long getIsoId() {
        return isoId;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isLoaded() {
        return loaded;
    }
    
    /**
     * Held as a property so that a new cover, set through setRawFrontCover or update, notifies any
     * bound view; the bytes may be null.
     */
    private final ObjectProperty<byte[]> rawFrontCoverProperty = new SimpleObjectProperty<>();

    public ObjectProperty rawFrontCoverProperty() {
        return rawFrontCoverProperty;
    }

    public byte[] getRawFrontCover() {
        return rawFrontCoverProperty.get();
    }

    public void setRawFrontCover(byte[] value) {
        rawFrontCoverProperty.set(value);
    }
    
    /**
     * Stays false until initialize copies the game record's completeness; update later recomputes
     * it.
     */
    private final BooleanProperty completeProperty = new SimpleBooleanProperty(false);

    public BooleanProperty completeProperty() {
        return completeProperty;
    }

    public boolean isComplete() {
        return completeProperty.get();
    }

    public void setComplete(boolean value) {
        completeProperty.set(value);
    }

    /**
     * The true default is replaced by the disc image's own selected flag during construction.
     */
    private final BooleanProperty selectedProperty = new SimpleBooleanProperty(true);
    public ChangeListener<Boolean> selectedChangelistener;
    
    public BooleanProperty selectedProperty() {
        return selectedProperty;
    }

    public boolean isSelected() {
        return selectedProperty.get();
    }

    public void setSelected(boolean value) {
        selectedProperty.set(value);
    }
    
    private final BooleanProperty abgxVerifiedProperty = new SimpleBooleanProperty(false);

    public BooleanProperty abgxVerifiedProperty() {
        return abgxVerifiedProperty;
    }

    public boolean isAbgxVerified() {
        return abgxVerifiedProperty.get();
    }

    public void setAbgxVerified(boolean value) {
        abgxVerifiedProperty.set(value);
    }

    
    public GameLight(IsoEntity isoEntity) {
        super();
        initialize(isoEntity);
        
    }
    
    
    /**
     * Requires isoEntity.getGame() to be non-null. The properties are filled inside the
     * constructor, so they already hold entity values before any view can attach a listener.
     */
    private void initialize(IsoEntity isoEntity) {
        GameEntity gameEntity = isoEntity.getGame();
        rawFrontCoverProperty.set(gameEntity.getRawFrontCover());
        completeProperty.set(gameEntity.isInfosComplete());
        regions = gameEntity.getRegions();
        gameId = gameEntity.getId();
        isoId = isoEntity.getId();
        loaded = isoEntity.isLoaded();
        filename = isoEntity.getFilename();
        selectedProperty.set(isoEntity.isSelected());
        abgxVerifiedProperty.set(isoEntity.isAbgxVerified());
    }
    
    /**
     * Refreshes only the cover and completeness, so views bound to those two properties redraw;
     * ids, filename, regions and the other flags keep their construction values. Completeness
     * comes from Game.isInfosComplete, which also needs the Game's own front cover to be non-null.
     */
    public void update(Game game) {
        rawFrontCoverProperty.set(game.getRawFrontCover());
        completeProperty.set(game.isInfosComplete());
    }
    
    /**
     * The list shows the filename, so a null filename yields null here.
     */
    @Override
    public String toString() {
        return filename;
    }
    
    
    private byte[] regions;
    private Long gameId;
    private Long isoId;
    private String filename;
    private boolean loaded;
    
}
