package impl.org.controlsfx.skin;

import impl.org.controlsfx.behavior.GridCellBehavior;

import javafx.scene.control.skin.CellSkinBase;

import org.controlsfx.control.GridCell;

/**
 * Shows a GridCell as a labeled cell; its behavior selects it on a click.
 */
public class GridCellSkin<T> extends CellSkinBase<GridCell<T>> {

    private final GridCellBehavior<T> behavior;

    public GridCellSkin(GridCell<T> control) {
        super(control);
        behavior = new GridCellBehavior<>(control);
    }

    @Override public void dispose() {
        super.dispose();
        behavior.dispose();
    }
}
