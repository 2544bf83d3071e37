package org.controlsfx.control;

import impl.org.controlsfx.skin.GridCellSkin;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Skin;

/**
 * A cell of a {@link GridView}: shows the item at its index, and is selected while the grid's
 * selection model selects that index.
 */
public class GridCell<T> extends IndexedCell<T> {

    private GridView<T> gridView;

    /**
     * Kept in a field because the weak wrapper holds it only weakly.
     */
    private final InvalidationListener selectedIndicesListener = o -> updateSelection();
    private final WeakInvalidationListener weakSelectedIndicesListener =
            new WeakInvalidationListener(selectedIndicesListener);

    public GridCell() {
        getStyleClass().add("grid-cell");
    }

    public GridView<T> getGridView() {
        return gridView;
    }

    /**
     * Called once by the grid's skin when it creates the cell.
     */
    public void updateGridView(GridView<T> gridView) {
        this.gridView = gridView;
        gridView.getSelectionModel().getSelectedIndices().addListener(weakSelectedIndicesListener);
    }

    /**
     * updateItem is called only when the item at the index differs from the shown one, since the
     * grid updates every visible cell whenever it scrolls.
     */
    @Override public void updateIndex(int i) {
        super.updateIndex(i);

        List<T> items = gridView.getItems();
        if (i < 0 || items == null || i >= items.size()) {
            updateItem(null, true);
        } else if (isEmpty() || isItemChanged(getItem(), items.get(i))) {
            updateItem(items.get(i), false);
        }
        updateSelection();
    }

    private void updateSelection() {
        updateSelected(!isEmpty() && gridView.getSelectionModel().isSelected(getIndex()));
    }

    @Override protected Skin<?> createDefaultSkin() {
        return new GridCellSkin<>(this);
    }
}
