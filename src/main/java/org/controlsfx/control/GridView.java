package org.controlsfx.control;

import impl.org.controlsfx.skin.GridViewSkin;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.FocusModel;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.ScrollToEvent;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * Shows its items in cells of cellWidth x cellHeight, row after row across the available width,
 * and scrolls vertically. Cells come from the cell factory; one item at a time is selected.
 *
 * @see GridCell
 */
public class GridView<T> extends Control {

    private final ObjectProperty<ObservableList<T>> items =
            new SimpleObjectProperty<>(this, "items", FXCollections.observableArrayList());
    private final DoubleProperty cellWidth = new SimpleDoubleProperty(this, "cellWidth", 64);
    private final DoubleProperty cellHeight = new SimpleDoubleProperty(this, "cellHeight", 64);
    private final FocusModel<T> focusModel = new GridViewFocusModel();
    private final ObjectProperty<MultipleSelectionModel<T>> selectionModel =
            new SimpleObjectProperty<>(this, "selectionModel", new GridViewSelectionModel());
    private Callback<GridView<T>, GridCell<T>> cellFactory;

    public GridView() {
        getStyleClass().add("grid-view");
    }

    public final ObjectProperty<ObservableList<T>> itemsProperty() {
        return items;
    }

    public final ObservableList<T> getItems() {
        return items.get();
    }

    public final void setItems(ObservableList<T> value) {
        items.set(value);
    }

    public final DoubleProperty cellWidthProperty() {
        return cellWidth;
    }

    public final double getCellWidth() {
        return cellWidth.get();
    }

    public final void setCellWidth(double value) {
        cellWidth.set(value);
    }

    public final DoubleProperty cellHeightProperty() {
        return cellHeight;
    }

    public final double getCellHeight() {
        return cellHeight.get();
    }

    public final void setCellHeight(double value) {
        cellHeight.set(value);
    }

    public final Callback<GridView<T>, GridCell<T>> getCellFactory() {
        return cellFactory;
    }

    public final void setCellFactory(Callback<GridView<T>, GridCell<T>> value) {
        cellFactory = value;
    }

    public final ObjectProperty<MultipleSelectionModel<T>> selectionModelProperty() {
        return selectionModel;
    }

    public final MultipleSelectionModel<T> getSelectionModel() {
        return selectionModel.get();
    }

    public final FocusModel<T> getFocusModel() {
        return focusModel;
    }

    /**
     * Scrolls the row holding the given item to the top, or as near as the end allows. Unknown
     * items are ignored.
     */
    public void scrollTo(T item) {
        scrollTo(getItems().indexOf(item));
    }

    /**
     * Scrolls the row holding the given index to the top, or as near as the end allows. The skin
     * does the scrolling.
     */
    public void scrollTo(int index) {
        fireEvent(new ScrollToEvent<>(this, this, ScrollToEvent.scrollToTopIndex(), index));
    }

    @Override protected Skin<?> createDefaultSkin() {
        return new GridViewSkin<>(this);
    }

    private int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    /**
     * Selects one index at a time, whatever the selection mode. Out of range indices are ignored.
     * A new items list clears the selection, unless it holds the same items (the property then
     * reports no change).
     */
    private class GridViewSelectionModel extends MultipleSelectionModel<T> {

        private final ObservableList<Integer> selectedIndices = FXCollections.observableArrayList();
        private final ObservableList<T> selectedItems = FXCollections.observableArrayList();

        /**
         * Made once: a read-only view listens to its list only weakly, so listeners added to a
         * throwaway view would be lost.
         */
        private final ObservableList<Integer> readOnlySelectedIndices =
                FXCollections.unmodifiableObservableList(selectedIndices);
        private final ObservableList<T> readOnlySelectedItems = FXCollections.unmodifiableObservableList(selectedItems);

        GridViewSelectionModel() {
            items.addListener((ov, oldList, newList) -> clearSelection());
        }

        @Override public ObservableList<Integer> getSelectedIndices() {
            return readOnlySelectedIndices;
        }

        @Override public ObservableList<T> getSelectedItems() {
            return readOnlySelectedItems;
        }

        @Override public void select(int index) {
            if (index < 0 || index >= getItemCount()) return;

            // index and item are set before the lists change, so their listeners read them
            setSelectedIndex(index);
            setSelectedItem(getItems().get(index));
            selectedIndices.setAll(index);
            selectedItems.setAll(getSelectedItem());
            focusModel.focus(index);
        }

        @Override public void select(T obj) {
            select(getItems().indexOf(obj));
        }

        @Override public void clearAndSelect(int index) {
            select(index);
        }

        /**
         * Only one index is selected, so the last one given wins.
         */
        @Override public void selectIndices(int index, int... indices) {
            select(indices.length == 0 ? index : indices[indices.length - 1]);
        }

        @Override public void selectAll() {
        }

        @Override public void selectFirst() {
            select(0);
        }

        @Override public void selectLast() {
            select(getItemCount() - 1);
        }

        @Override public void selectPrevious() {
            select(getSelectedIndex() - 1);
        }

        @Override public void selectNext() {
            select(getSelectedIndex() + 1);
        }

        @Override public void clearSelection(int index) {
            if (isSelected(index)) clearSelection();
        }

        @Override public void clearSelection() {
            setSelectedIndex(-1);
            setSelectedItem(null);
            selectedIndices.clear();
            selectedItems.clear();
            focusModel.focus(-1);
        }

        @Override public boolean isSelected(int index) {
            return index >= 0 && index == getSelectedIndex();
        }

        @Override public boolean isEmpty() {
            return getSelectedIndex() < 0;
        }
    }

    private class GridViewFocusModel extends FocusModel<T> {

        @Override protected int getItemCount() {
            return GridView.this.getItemCount();
        }

        @Override protected T getModelItem(int index) {
            return index < 0 || index >= getItemCount() ? null : getItems().get(index);
        }
    }
}
