/*
 * Shows games as a ListView whose cells are FlatGameListCell, and mirrors the ListView's selection
 * into the inherited selected-item property. reloadData copies the inherited items into a new
 * observable list on each call. Later changes to the caller's list are therefore not seen until
 * the next reload.
 */
package com.soltevia.views.lists.flat;

import com.soltevia.views.lists.GameList;
import com.soltevia.vo.GameLight;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.scene.control.ListView;

public class FlatGameList extends GameList {

    private final ListView<GameLight> listView;

    /**
     * The strong listener is kept in this field because the WeakChangeListener only holds it
     * weakly. Without the field it could be garbage collected, and selection changes would stop
     * reaching selectedItemProperty.
     */
    private final ChangeListener<GameLight>
            listViewSelectedItemChangedListener = (ov, oldItem, newItem) ->
            selectedItemProperty.setValue(newItem);
    private final WeakChangeListener<GameLight>
            weakListViewSelectedItemChangedListener = new WeakChangeListener<>(listViewSelectedItemChangedListener);

    public FlatGameList() {
        super();

        listView = new ListView<>();
        listView.getStyleClass().add("flat-game-list");
        listView.setFocusTraversable(false);

        listView.setCellFactory(list -> new FlatGameListCell());

        listView.getSelectionModel()
                .selectedItemProperty()
                .addListener(weakListViewSelectedItemChangedListener);
    }

    @Override
    public void reloadData() {
        if (items != null) {
            listView.setItems(FXCollections.observableArrayList(items));
            setCenter(listView);
        } else {
            listView.setItems(null);
            setCenter(null);
        }
    }

    @Override
    public void setSelectedItem(GameLight item) {
        listView.getSelectionModel().select(item);
        listView.scrollTo(item);
    }

    @Override
    public void setSelectedIndex(int index) {
        listView.getSelectionModel().select(index);
        listView.scrollTo(index);
    }
}
