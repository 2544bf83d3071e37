/*
 * Shows games as a ControlsFX GridView of 110 by 140 cells built by ThumbGameListCell, and mirrors
 * the grid's selection into the inherited selected-item property. reloadData centers a new
 * observable copy of the items, or clears both the grid and the center when the items are null.
 */
package com.soltevia.views.lists.thumb;

import com.soltevia.views.lists.GameList;
import com.soltevia.vo.GameLight;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;

import org.controlsfx.control.GridView;

public class ThumbGameList extends GameList {

    private final GridView<GameLight> gridView;

    /**
     * Kept as a field so the weak wrapper below has something strongly held. A lambda held only by
     * that wrapper could be collected, and selection would silently stop propagating.
     */
    private final ChangeListener<GameLight>
            gridViewSelectedItemChangedListener = (ov, oldItem, newItem) ->
            selectedItemProperty.setValue(newItem);
    private final WeakChangeListener<GameLight>
            weakGridViewSelectedItemChangedListener = new WeakChangeListener<>(gridViewSelectedItemChangedListener);

    public ThumbGameList() {
        super();

        gridView = new GridView<>();
        gridView.getStyleClass().add("thumb-game-list");
        gridView.setCellWidth(110);
        gridView.setCellHeight(140);

        gridView.setCellFactory(grid -> new ThumbGameListCell());

        gridView.getSelectionModel()
                .selectedItemProperty()
                .addListener(weakGridViewSelectedItemChangedListener);
    }

    @Override
    public void reloadData() {
        if (items != null) {
            gridView.setItems(FXCollections.observableArrayList(items));
            setCenter(gridView);
        } else {
            gridView.setItems(null);
            setCenter(null);
        }
    }

    @Override
    public void setSelectedItem(GameLight item) {
        gridView.getSelectionModel().select(item);
        gridView.scrollTo(item);
    }

    @Override
    public void setSelectedIndex(int index) {
        gridView.getSelectionModel().select(index);
        gridView.scrollTo(index);
    }
}
