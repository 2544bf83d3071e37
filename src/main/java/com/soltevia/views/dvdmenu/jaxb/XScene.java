/*
 * A fixed-size, clipped JavaFX pane that renders one menu page as three layers: a blurred image, a
 * CSS-styled background, and drag items on top. Its background color, alpha, blur and file, plus
 * the item list, are exposed for XML binding. Items arrive either through setDragItems when
 * loading or by dropping a panel item, and each is bound to the scene's theme property. Background
 * changes and theme changes both go through refreshBackground, which needs a theme whenever a
 * background file is set. Edit mode and snapshot copies are pushed down to every child drag item.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.views.dvdmenu.DragItemEvent;
import com.soltevia.views.dvdmenu.PanelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class XScene extends Pane {

    @XmlTransient
    public SimpleObjectProperty<XTheme> themeProperty = new SimpleObjectProperty<>();

    @XmlTransient
    public ImageView backgroundImageViewForTransparency = new ImageView();

    @XmlTransient
    private final Pane backgroundView = new Pane();

    @XmlTransient
    protected Boolean editMode = false;

    private String backgroundColor = "#FFFFFF";
    private String alpha = "1.0";
    private String blur = "0.0";
    private String backgroundFile;

    @XmlAttribute
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @XmlAttribute
    public void setBackgroundColor(String color) {
        this.backgroundColor = color;
        refreshBackground();
    }

    @XmlAttribute
    public String getAlpha() {
        return alpha;
    }

    @XmlAttribute
    public void setAlpha(String value) {
        this.alpha = value;
        backgroundView.setOpacity(value != null ? Double.parseDouble(value) : 1.0);
    }

    @XmlAttribute
    public String getBlur() {
        return blur;
    }

    @XmlAttribute
    public void setBlur(String value) {
        if (value == null) {
            this.blur = null;
            backgroundImageViewForTransparency.setEffect(null);
        } else {
            this.blur = value;
            double doubleValue = Double.parseDouble(value);
            // The radius is twice the stored value, so "5.0" gives a 10 pixel blur.
            backgroundImageViewForTransparency.setEffect(new GaussianBlur(doubleValue * 2.0));
        }
    }

    @XmlAttribute
    public String getBackgroundFile() {
        return backgroundFile;
    }

    @XmlAttribute
    public void setBackgroundFile(String filename) {
        this.backgroundFile = filename;
    }

    @XmlElement(name = "item")
    public List<? extends XDragItem> getDragItems() {
        List<XDragItem> dragItems = new ArrayList<>();
        getChildren().stream().filter((node) -> (node instanceof XDragItem))
        .forEach((node) -> {
            dragItems.add((XDragItem) node);
        });
        return dragItems;
    }

    @XmlElement(name = "item")
    public void setDragItems(List<? extends XDragItem> dragItems) {
        for (XDragItem item : dragItems) {
            // Only navigation, game and text items are kept; any other item in the list is skipped
            // without error.
            if (item instanceof XNavDragItem || item instanceof XGameDragItem || item instanceof XTextDragItem) {
                item.themeProperty.bind(themeProperty);
                getChildren().add(item);
            }
        }
    }

    @SuppressWarnings("LeakingThisInConstructor")
    private void initialize() {
        // The clip follows the pane's size, so items dragged past an edge are cut off.
        Rectangle clip = new Rectangle();
        clip.heightProperty().bind(heightProperty());
        clip.widthProperty().bind(widthProperty());
        setClip(clip);

        backgroundImageViewForTransparency.fitHeightProperty().bind(heightProperty());
        backgroundImageViewForTransparency.fitWidthProperty().bind(widthProperty());
        // Child order matters: the image layer comes first, then the background pane, then the
        // drag items, so items always paint above the background.
        getChildren().add(backgroundImageViewForTransparency);

        backgroundView.prefHeightProperty().bind(heightProperty());
        backgroundView.prefWidthProperty().bind(widthProperty());
        backgroundView.getStyleClass().add("dvdmenu-scene");
        getChildren().add(backgroundView);

        setOnMouseDragEntered((e) -> {
            if (!backgroundView.getStyleClass().contains("dvdmenu-scene-on-drag")) {
                backgroundView.getStyleClass().add("dvdmenu-scene-on-drag");
            }
            e.consume();
        });
        setOnMouseDragExited((e) -> {
            if (backgroundView.getStyleClass().contains("dvdmenu-scene-on-drag")) {
                backgroundView.getStyleClass().remove("dvdmenu-scene-on-drag");
            }
            e.consume();
        });
        setOnMouseDragReleased((e) -> {
            // Only drops from a panel item create a new item; other gestures are left unconsumed.
            if (e.getGestureSource() instanceof PanelItem) {
                PanelItem panelItem = (PanelItem) e.getGestureSource();

                XDragItem dragItem = new XDragItem();
                Point2D eventPoint = new Point2D(e.getSceneX(), e.getSceneY());
                Point2D localPoint = sceneToLocal(eventPoint);
                switch (panelItem.getType()) {
                case NEXT:
                    dragItem = new XNavDragItem(XNavDragItem.XNavDragItemValue.next, true);
                    break;
                case PREVIOUS:
                    dragItem = new XNavDragItem(XNavDragItem.XNavDragItemValue.previous, true);
                    break;
                case BACK:
                    dragItem = new XNavDragItem(XNavDragItem.XNavDragItemValue.back, true);
                    break;
                case GAME:
                    // setIndex does not show the label, so edit mode is set again afterwards to
                    // make "#0" visible.
                    dragItem = new XGameDragItem(XGameDragItem.XGameDragItemType.frontcover, true);
                    ((XGameDragItem) dragItem).setIndex(0);
                    ((XGameDragItem) dragItem).setEditMode(true);
                    break;
                case GAME_IMAGE:
                    dragItem = new XGameDragItem(XGameDragItem.XGameDragItemType.frontcover, true);
                    break;
                case TEXT:
                    dragItem = new XTextDragItem(true);
                    // Only the theme's dvdMenuScene gets an indexed text item, and this check
                    // needs a theme to be set.
                    if (this == themeProperty.getValue().dvdMenuScene) {
                        ((XTextDragItem) dragItem).setIndex(0);
                    }
                    break;
                }
                // Centers the item on the drop point: a 48x48 button dropped at local (300,200)
                // lands at (276,176). A plain XDragItem remains when the type matches no case.
                XPosition pos = new XPosition((int) (localPoint.getX() - dragItem.getSize().width / 2), (int) (localPoint.getY() - dragItem.getSize().height / 2));
                dragItem.setPosition(pos);
                dragItem.themeProperty.bind(themeProperty);

                getChildren().add(dragItem);
                dragItem.requestFocus();
                e.consume();
            }
        });
        addEventHandler(DragItemEvent.ITEM_REMOVED, (e) -> {
            // Removes the node the event targets, so an item leaves the scene by firing
            // ITEM_REMOVED.
            getChildren().remove((Node) e.getTarget());
        });

        /**
         * Used for events propagation
         */
        themeProperty.addListener(weakThemeInvalidationListener);
    }

    public XScene(XTheme theme) {
        // The theme is set before initialize attaches the listener, so this first value does not
        // trigger a refresh.
        this.themeProperty.setValue(theme);
        initialize();
    }

    public XScene() {
        initialize();
    }

    public void setXHeight(double value) {
        // Pref, min and max are all pinned, so no parent layout can resize the scene.
        setPrefHeight(value);
        setMinHeight(value);
        setMaxHeight(value);
    }

    public void setXWidth(double value) {
        setPrefWidth(value);
        setMinWidth(value);
        setMaxWidth(value);
    }

    public void refreshBackground() {
        File imageFile = null;

        if (backgroundFile != null) {
            imageFile = themeProperty.getValue().getResourceFile(backgroundFile);
        }

        // A background file the theme resolves is drawn 720 wide and 540 high when the aspect
        // ratio is 0, otherwise 405 high. If no file resolves, the file name is cleared and the
        // plain color shows through a 1px empty image.
        if (imageFile != null) {
            String height = themeProperty.getValue().getAspectRatio() == 0 ? "540px" : "405px";
            backgroundView.setStyle("-fx-background-image: url('" + imageFile.toURI() + "');"
                    + "-fx-background-repeat: no-repeat;"
                    + "-fx-background-color: transparent;"
                    + "-fx-background-size: 720px " + height + ";");
        } else {
            setBackgroundFile(null);
            backgroundView.setStyle("-fx-background-image: url('../images/emptyImage.png');"
                    + "-fx-background-repeat: no-repeat;"
                    + "-fx-background-color: " + backgroundColor + ";"
                    + "-fx-background-size: 1px 1px;");
        }
    }

    public void setNewBackgroundFile(String filename) {
        // setBackgroundFile alone does not redraw, so this pairs it with refreshBackground.
        setBackgroundFile(filename);
        refreshBackground();
    }

    public void setEditMode(boolean value) {
        editMode = value;

        getChildren().stream().filter((node) -> (node instanceof XDragItem)).forEach((dragItem) -> {
            ((XDragItem) dragItem).setEditMode(value);
        });
    }

    public <T extends XScene> T copyForSnapshot() {
        T scene;
        try {
            // The runtime class is instantiated so subclasses copy as themselves; null is returned
            // when reflective instantiation fails.
            scene = (T) this.getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            return null;
        }
        scene.setXWidth(this.getWidth());
        scene.setXHeight(this.getHeight());
        // The copy shares this scene's theme property object rather than binding to it, and the
        // copy loop below does not bind the copied items.
        scene.themeProperty = this.themeProperty;
        // The file is set before the color because setBackgroundColor already redraws using it.
        scene.setBackgroundFile(getBackgroundFile());
        scene.setBackgroundColor(getBackgroundColor());
        scene.setAlpha(getAlpha());
        scene.setBlur(getBlur());
        scene.refreshBackground();
        getChildren().stream().filter((node) -> (node instanceof XDragItem)).forEach((dragItem) -> {
            scene.getChildren().add(((XDragItem) dragItem).copyForSnapshot());
        });
        // Edit mode is applied last so it also reaches the copied items.
        scene.setEditMode(editMode);
        return scene;
    }

    /**
     * Used for events propagation
     */
    private final InvalidationListener themeInvalidationListener = (Observable observable) -> {
        // Any theme invalidation redraws the background, since the file lookup and the background
        // height both depend on the theme.
        refreshBackground();
    };

    /**
     * Held in a field so the wrapped listener stays reachable as long as the scene does.
     */
    private final WeakInvalidationListener weakThemeInvalidationListener = new WeakInvalidationListener(themeInvalidationListener);
}
