/*
 * Renders one game row as a filename label followed by a status icon, shown as the cell's graphic
 * only. Items not yet loaded get the "list-cell-cached" class and an always-visible small cached
 * icon. Loaded items lose that class and show a warning icon that is visible only while the item
 * is not complete.
 */
package com.soltevia.views.lists.flat;

import com.soltevia.utils.XUtils;
import com.soltevia.vo.GameLight;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class FlatGameListCell extends ListCell<GameLight> {

    private final HBox cell;
    private final Label label;
    private final ImageView iconView;

    public FlatGameListCell() {
        super();

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        cell = new HBox();
        cell.setAlignment(Pos.CENTER_LEFT);
        cell.setSpacing(10);
        cell.setPadding(new Insets(0, 5, 0, 5));
        label = new Label();
        iconView = new ImageView();
        iconView.setMouseTransparent(true);

        cell.getChildren().addAll(label, iconView);
    }

    @Override
    protected void updateItem(GameLight item, boolean empty) {
        // The superclass call runs first so the cell's item and empty state are current before the
        // graphic is rebuilt.
        super.updateItem(item, empty);

        if (!empty) {
            label.setText(item.getFilename());

            if (!item.isLoaded()) {
                // The contains check keeps the class from being added twice when a reused cell
                // receives another unloaded item.
                if (!getStyleClass().contains("list-cell-cached")) {
                    getStyleClass().add("list-cell-cached");
                }

                iconView.setImage(XUtils.cachedImageSmall);
                // A reused cell may still carry the binding from a loaded item, and setting a
                // bound property throws, so it is unbound first.
                iconView.visibleProperty().unbind();
                iconView.setVisible(true);
            } else {
                if (getStyleClass().contains("list-cell-cached")) {
                    getStyleClass().remove("list-cell-cached");
                }

                iconView.setImage(XUtils.warningImage);
                iconView.visibleProperty().bind(item.completeProperty().not());
            }

            setGraphic(cell);
        } else {
            setGraphic(null);
        }
    }
}
