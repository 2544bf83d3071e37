package impl.org.controlsfx.skin;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.CellSkinBase;
import javafx.scene.layout.HBox;

import org.controlsfx.control.GridCell;
import org.controlsfx.control.GridView;

/**
 * One row of the grid's flow: the cells of the indices it covers, side by side. Row i covers the
 * indices i * cellsPerRow up to the next row's first index.
 */
class GridRow<T> extends IndexedCell<T> {

    private final GridViewSkin<T> skin;
    private final HBox cells = new HBox();

    GridRow(GridViewSkin<T> skin) {
        this.skin = skin;
        getStyleClass().setAll("grid-row");
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(cells);
    }

    /**
     * The flow takes a row without cells for empty. A row put aside (index -1) keeps its cells for
     * its next index.
     */
    @SuppressWarnings("unchecked")
    @Override public void updateIndex(int i) {
        super.updateIndex(i);

        GridView<T> gridView = skin.getSkinnable();
        int cellsPerRow = skin.getCellsPerRow();
        int first = i * cellsPerRow;
        int count = i < 0 ? 0 : Math.max(0, Math.min(cellsPerRow, skin.getItemCount() - first));
        updateItem(null, count == 0);
        if (i < 0) return;

        ObservableList<Node> children = cells.getChildren();
        if (children.size() > count) {
            children.remove(count, children.size());
        }
        while (children.size() < count) {
            GridCell<T> cell = gridView.getCellFactory().call(gridView);
            cell.updateGridView(gridView);
            cell.prefWidthProperty().bind(gridView.cellWidthProperty());
            cell.prefHeightProperty().bind(gridView.cellHeightProperty());
            cell.setMinSize(USE_PREF_SIZE, USE_PREF_SIZE);
            children.add(cell);
        }
        for (int c = 0; c < count; c++) {
            ((GridCell<T>) children.get(c)).updateIndex(first + c);
        }
    }

    /**
     * Rows take the flow's width, and the skin fits the cells to it, so the flow never scrolls
     * sideways.
     */
    @Override protected double computePrefWidth(double height) {
        return 0;
    }

    @Override protected Skin<?> createDefaultSkin() {
        return new CellSkinBase<>(this);
    }
}
