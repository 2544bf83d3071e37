/*
 * Renders one game as a 95 by 130 cover with a status icon laid over it in a plain Pane. Each
 * update detaches the weak cover listener from the previous item, shows the new item's cover bytes
 * and then listens for later cover changes. Unloaded items get the "grid-cell-cached" class and a
 * cached icon over the cover. Loaded ones show a warning icon near the top-right corner, visible
 * only while the item is not complete.
 */
package com.soltevia.views.lists.thumb;

import com.soltevia.utils.XUtils;
import com.soltevia.vo.GameLight;

import java.io.ByteArrayInputStream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.controlsfx.control.GridCell;

public class ThumbGameListCell extends GridCell<GameLight> {

    private final Pane cell;
    private final ImageView imageView;
    private final ImageView iconView;

    /**
     * Only the weak wrapper is registered on items, so this field's strong reference keeps cover
     * updates arriving for as long as the cell lives.
     */
    private final ChangeListener<byte[]>
            rawFrontCoverChangedListener = (ov, oldValue, newValue) ->
            refreshImage(newValue);

    private final WeakChangeListener<byte[]>
            weakRawFrontCoverChangedListener = new WeakChangeListener<>(rawFrontCoverChangedListener);

    public ThumbGameListCell() {
        super();

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        imageView = new ImageView();
        // The ratio is not preserved, so every cover is stretched to exactly 95 by 130 whatever
        // its shape.
        imageView.setPreserveRatio(false);
        imageView.setFitWidth(95);
        imageView.setFitHeight(130);
        imageView.setSmooth(true);
        imageView.setCache(true);

        iconView = new ImageView();
        iconView.getStyleClass().add("icon");
        iconView.setMouseTransparent(true);
        iconView.setPreserveRatio(true);
        iconView.setSmooth(true);
        iconView.setCache(true);

        cell = new Pane(imageView, iconView);
    }

    /**
     * Null bytes fall back to the shared default cover. Otherwise the bytes are decoded into a new
     * Image on every call.
     */
    private void refreshImage(byte[] image) {
        if (image != null) {
            imageView.setImage(new Image(new ByteArrayInputStream(image)));
        } else {
            imageView.setImage(XUtils.defaultFrontCoverImage);
        }
    }

    @Override
    protected void updateItem(GameLight item, boolean empty) {
        // Detach from the previously shown item so a reused cell only follows its current item's cover
        GameLight previousItem = getItem();
        if (previousItem != null) {
            previousItem.rawFrontCoverProperty().removeListener(weakRawFrontCoverChangedListener);
        }

        super.updateItem(item, empty);

        if (!empty) {
            refreshImage(item.getRawFrontCover());
            item.rawFrontCoverProperty().addListener(weakRawFrontCoverChangedListener);

            if (!item.isLoaded()) {
                if (!getStyleClass().contains("grid-cell-cached")) {
                    getStyleClass().add("grid-cell-cached");
                }

                iconView.setImage(XUtils.cachedImage);
                // Positions are in the Pane's coordinates: 17,36 lies inside the 95 by 130 cover,
                // while 81,-3 below puts the warning icon at the top-right edge, just above it.
                iconView.setLayoutX(17);
                iconView.setLayoutY(36);
                iconView.visibleProperty().unbind();
                iconView.setVisible(true);
            } else {
                if (getStyleClass().contains("grid-cell-cached")) {
                    getStyleClass().remove("grid-cell-cached");
                }

                iconView.setImage(XUtils.warningImage);
                iconView.setLayoutX(81);
                iconView.setLayoutY(-3);
                iconView.visibleProperty().bind(item.completeProperty().not());
            }

            setGraphic(cell);
        } else {
            setGraphic(null);
        }
    }
}
