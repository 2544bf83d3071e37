package impl.org.controlsfx.behavior;

import com.sun.javafx.application.PlatformImpl;
import com.sun.javafx.scene.control.behavior.CellBehaviorBase;

import java.util.ArrayList;
import java.util.List;

import javafx.application.ConditionalFeature;
import javafx.scene.control.Control;
import javafx.scene.control.FocusModel;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.controlsfx.control.GridCell;
import org.controlsfx.control.GridView;

/**
 * Mouse selection for a single GridCell. The shift-click anchor lives in the GridView's property
 * map, so every cell and GridViewBehavior share one anchor.
 */
public class GridCellBehavior<T> extends CellBehaviorBase<GridCell<T>> {

    /**
     * GridViewBehavior reads and writes this same entry through the static helpers below.
     */
    private static final String ANCHOR_PROPERTY_KEY = "list.anchor";

    /**
     * Returns the stored anchor, else the focused index. Returns -1 when there is no focus model.
     */
    static int getAnchor(GridView list) {
        FocusModel fm = list.getFocusModel();
        if (fm == null) return -1;
        return hasAnchor(list) ?
                (Integer)list.getProperties().get(ANCHOR_PROPERTY_KEY) :
                    fm.getFocusedIndex();
    }

    /**
     * A negative anchor removes the entry instead of storing it. hasAnchor then reports false and
     * getAnchor falls back to the focused index.
     */
    static void setAnchor(GridView list, int anchor) {
        if (list == null || anchor >= 0) {
            list.getProperties().put(ANCHOR_PROPERTY_KEY, anchor);
        } else removeAnchor(list);
    }

    static boolean hasAnchor(GridView list) {
        return list.getProperties().get(ANCHOR_PROPERTY_KEY) != null;
    }

    static void removeAnchor(GridView list) {
        list.getProperties().remove(ANCHOR_PROPERTY_KEY);
    }
    
    /**
     * Field representing that there has been a press which has not yet been
     * consumed. This is to help us when doing certain compound operations
     * so that we can consume an operation on the pressed if it otherwise didn't
     * occur over the cell.
     */
    private boolean latePress = false;

    public GridCellBehavior(GridCell<T> control) {
        super(control);
    }

    private GridCell<T> getControl() {
        return getNode();
    }

    @Override protected Control getCellContainer() {
        return getControl().getGridView();
    }

    @Override protected MultipleSelectionModel<T> getSelectionModel() {
        return getControl().getGridView().getSelectionModel();
    }

    @Override protected FocusModel<T> getFocusModel() {
        return getControl().getGridView().getFocusModel();
    }

    /**
     * A GridView has no editing: its cells are never edited.
     */
    @Override protected void edit(GridCell<T> cell) {
    }

    @Override public void mousePressed(MouseEvent event) {
        boolean selectedBefore = getControl().isSelected();
        // We want to select/focus on mouse down for cells, not on mouse up, as
        // per the binding in CellBehaviorBase. However, if the cell is already
        // selected we want to enter 'latePress' mode so we can consume the
        // (later delivered) release event.
        if (getControl().isSelected()) {
          // mousePressed returns before doSelect. The deferred selection happens in mouseReleased
          // unless a drag clears latePress first.
          latePress = true;
          return;
        }
        doSelect(event);
        if (isTouch && selectedBefore) {
            wasSelected = getControl().isSelected();
        }
    }

    @Override public void mouseReleased(MouseEvent event) {
        if (latePress) {
          latePress = false;
          doSelect(event);
        }
        // Reset on every release so the next touch drag starts from a clean state.
        wasSelected = false;
    }
    
    private boolean wasSelected = false;
    private final boolean isTouch = PlatformImpl.isSupported(ConditionalFeature.INPUT_TOUCH);

    @Override public void mouseDragged(MouseEvent event) {
        // A drag cancels the deferred selection, so releasing after dragging from a selected cell
        // keeps the existing selection.
        latePress = false;
        if (isTouch && !wasSelected && getControl().isSelected() ) {
            getControl().getGridView().getSelectionModel().clearSelection(getControl().getIndex());
        }
    }
    
    private void doSelect(MouseEvent e) {
        final GridCell gridCell = getControl();
        final GridView gridView = getControl().getGridView();
        if (gridView == null) return;

        // Clicks on empty cells or outside the cell's bounds change nothing.
        if (gridCell.isEmpty() || !gridCell.contains(e.getX(), e.getY())) {
            return;
        }

  
        // Null items count as zero, so every index is rejected.
        int rowCount = gridView.getItems() == null ? 0 : gridView.getItems().size();
        if (gridCell.getIndex() >= rowCount) {
            return;
        }

        final int index = gridCell.getIndex();
        final boolean selected = gridCell.isSelected();
        final MultipleSelectionModel sm = gridView.getSelectionModel();
        if (sm == null) return;

        final FocusModel fm = gridView.getFocusModel();
        if (fm == null) return;
        
        // With shift held, an existing anchor is kept, or the current focus becomes the anchor.
        // Without shift the anchor is dropped, so the next shift-click starts from the focus.
        if (e.isShiftDown()) {
            // we should preserve anchor for multiple selection behavior
            if (!hasAnchor(gridView)) {
                setAnchor(gridView, fm.getFocusedIndex());
            }
        } else {
            removeAnchor(gridView);
        }

        final MouseButton button = e.getButton();
        // A secondary click on an already selected cell leaves the selection untouched, keeping a
        // multi-selection intact.
        if (button == MouseButton.PRIMARY ||
           (button == MouseButton.SECONDARY && !selected)) {

            if (sm.getSelectionMode() == SelectionMode.SINGLE) {
                simpleSelect(e);
            } else {
                if (e.isControlDown() || e.isMetaDown()) {
                    // Ctrl or Meta toggles one index. When clearing, focus still moves to that
                    // cell.
                    if (selected) {
                        sm.clearSelection(index);
                        fm.focus(index);
                    } else {
                        sm.select(index);
                    }
                } else if (e.isShiftDown()) {
                    final int focusIndex = getAnchor(gridView);
                    // Example: anchor 7, clicked 3 gives the range 3..7. selectRange's end is
                    // exclusive, hence the +1 below.
                    final int startIndex = Math.min(focusIndex, index);
                    final int endIndex   = Math.max(focusIndex, index);

                    // clear the selected indices lying outside the range
                    // from startIndex to endIndex
                    // a copy, since clearing shrinks the model's own list
                    final List<Integer> selectedIndices = new ArrayList<>(sm.getSelectedIndices());
                    for (int i = 0, max = selectedIndices.size(); i < max; i++) {
                        int selectedIndex = selectedIndices.get(i);
                        if (selectedIndex < startIndex || selectedIndex > endIndex) {
                            sm.clearSelection(selectedIndex);
                        }
                    }

                    sm.selectRange(startIndex, endIndex + 1);
                    fm.focus(index);
                } else {
                    simpleSelect(e);
                }
            }
        }
    }

    /**
     * Replaces the whole selection with this cell's index.
     */
    private void simpleSelect(MouseEvent e) {
        GridView lv = getControl().getGridView();
        int index = getControl().getIndex();
        final MultipleSelectionModel sm = lv.getSelectionModel();
        sm.isSelected(index);
       
        lv.getSelectionModel().clearAndSelect(index);
    }
}
