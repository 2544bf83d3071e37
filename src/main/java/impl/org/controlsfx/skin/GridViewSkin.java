package impl.org.controlsfx.skin;

import impl.org.controlsfx.behavior.GridViewBehavior;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.ScrollToEvent;
import javafx.scene.control.SkinBase;
import javafx.scene.control.skin.VirtualFlow;

import org.controlsfx.control.GridView;

/**
 * Lays a GridView out as a vertical flow of rows, each holding as many cells as fit the width.
 */
public class GridViewSkin<T> extends SkinBase<GridView<T>> {

    private final GridViewBehavior<T> behavior;
    private final GridFlow<T> flow = new GridFlow<>();

    private ObservableList<T> items;
    private int cellsPerRow = 1;

    /**
     * The index to scroll to on the next layout, once the rows fit the width; -1 for none.
     */
    private int scrollIndex;

    /**
     * Kept in a field because the weak wrapper holds it only weakly.
     */
    private final ListChangeListener<T> itemsListener = c -> updateRows();
    private final WeakListChangeListener<T> weakItemsListener = new WeakListChangeListener<>(itemsListener);

    public GridViewSkin(GridView<T> control) {
        super(control);
        behavior = new GridViewBehavior<>(control);

        flow.setCellFactory(f -> new GridRow<>(this));
        flow.fixedCellSizeProperty().bind(control.cellHeightProperty());
        getChildren().add(flow);

        registerInvalidationListener(control.itemsProperty(), o -> updateItems());
        control.addEventHandler(ScrollToEvent.scrollToTopIndex(), e -> {
            scrollIndex = e.getScrollTarget();
            control.requestLayout();
        });

        // A cell selected before the skin existed is scrolled to as well.
        scrollIndex = control.getSelectionModel().getSelectedIndex();
        updateItems();
    }

    int getCellsPerRow() {
        return cellsPerRow;
    }

    int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void updateItems() {
        if (items != null) items.removeListener(weakItemsListener);
        items = getSkinnable().getItems();
        if (items != null) items.addListener(weakItemsListener);
        updateRows();
    }

    private int rowCount(int cellsPerRow) {
        return (getItemCount() + cellsPerRow - 1) / cellsPerRow;
    }

    private void updateRows() {
        flow.setCellCount(rowCount(cellsPerRow));
        flow.rebuild();
    }

    private int fit(double width) {
        return Math.max(1, (int) (width / getSkinnable().getCellWidth()));
    }

    @Override protected void layoutChildren(double x, double y, double w, double h) {
        double cellHeight = getSkinnable().getCellHeight();
        int cellsPerRow = fit(w);
        // When the rows overflow the height, the vertical scroll bar takes its width from them.
        if (rowCount(cellsPerRow) * cellHeight > h) {
            cellsPerRow = fit(w - flow.getVbarWidth());
        }
        if (cellsPerRow != this.cellsPerRow) {
            // The first item in view stays in view as the rows are cut anew.
            GridRow<T> top = flow.getFirstVisibleCell();
            if (top != null && scrollIndex < 0) scrollIndex = top.getIndex() * this.cellsPerRow;
            this.cellsPerRow = cellsPerRow;
            updateRows();
        }

        flow.resizeRelocate(x, y, w, h);
        if (scrollIndex >= 0) {
            // Rows share one height, so the position (0 at the top, 1 at the end) that puts the row
            // on top is known; the flow's own scrollTo misplaces rows at some heights.
            double overflow = rowCount(cellsPerRow) * cellHeight - h;
            if (overflow > 0) {
                flow.setPosition(Math.min(1, scrollIndex / cellsPerRow * cellHeight / overflow));
            }
            scrollIndex = -1;
        }
    }

    @Override public void dispose() {
        super.dispose();
        behavior.dispose();
    }

    /**
     * Opens the flow's cell rebuild and its vertical scroll bar to the skin.
     */
    private static class GridFlow<T> extends VirtualFlow<GridRow<T>> {

        void rebuild() {
            rebuildCells();
        }

        double getVbarWidth() {
            return getVbar().prefWidth(-1);
        }
    }
}
