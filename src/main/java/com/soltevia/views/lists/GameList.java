/*
 * Abstract base for the game lists that holds the item list and a selected-item property.
 * Subclasses keep that property in step with their own control's selection and supply selection by
 * item or by index. setItems stores the list, then shows the empty placeholder or calls the
 * subclass's reloadData.
 */
package com.soltevia.views.lists;

import com.soltevia.vo.GameLight;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;

public abstract class GameList extends BorderPane {

    protected SimpleObjectProperty<GameLight> selectedItemProperty = new SimpleObjectProperty<>();
    protected List<GameLight> items;

    public SimpleObjectProperty<GameLight> getSelectedItemProperty() {
        return selectedItemProperty;
    }

    public GameLight getSelectedItem() {
        return getSelectedItemProperty().getValue();
    }

    public abstract void setSelectedItem(GameLight item);
    public abstract void setSelectedIndex(int index);

    public void setItems(List<GameLight> items) {
        this.items = items;

        // A null list and an empty list both lead here, so reloadData is never called for them
        // through setItems.
        if (items == null || items.isEmpty()) {
            setPadding(Insets.EMPTY);
            setCenter(new EmptyListPlaceHolder());
        } else {
            // The right padding depends only on the item count: 13 items give 3 pixels, while 12
            // or fewer give 13.
            setPadding(new Insets(0, items.size() > 12 ? 3 : 13, 0, 0));
            reloadData();
        }
    }
    public List<GameLight> getItems() {
        return items;
    }

    public abstract void reloadData();
}
