/*
 * Maintains the shift-selection anchor of a GridView and handles mouse presses on the grid itself.
 * The anchor lives in the control's properties map, not in this object. It is read and written
 * through GridCellBehavior's static helpers, so this class and every cell behavior share it.
 * Listeners re-base the anchor when the selection or the items change, and they follow a replaced
 * items list or selection model.
 */
package impl.org.controlsfx.behavior;

import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.inputmap.InputMap;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.input.MouseEvent;

import org.controlsfx.control.GridView;

/**
 * Provides the behavior logic for {@link GridView}.
 * 
 * @see GridCellBehavior
 */
public class GridViewBehavior<T> extends BehaviorBase<GridView<T>> {
    
    /**
     * Built once in the constructor and returned unchanged by getInputMap.
     */
    private final InputMap<GridView<T>> inputMap;

    private boolean selectionChanging = false;

    /**
     * For each change block, the anchor is dropped when the selection is empty or the anchor is
     * not selected. Then, if indices were added and no anchor is stored, the last added index
     * becomes the anchor. Example: with anchor 3, a change from {3} to {7} removes the anchor,
     * then makes 7 the anchor.
     */
    private final ListChangeListener<Integer> selectedIndicesListener = new ListChangeListener<Integer>() {
        @Override public void onChanged(ListChangeListener.Change c) {
        
            while (c.next()){
                final MultipleSelectionModel<T> sm = getControl().getSelectionModel();
                if (! selectionChanging) {
                    // drop the anchor when nothing is selected or when the
                    // anchor index is no longer part of the selection
                    if (sm.isEmpty()) {
                        // A negative value removes the properties entry rather than storing -1, so
                        // hasAnchor becomes false.
                        setAnchor(-1);
                    } else if (!sm.isSelected(getAnchor())) {
                        setAnchor(-1);
                    }
                }
                
                // without an anchor, anchor on the last newly selected index
                final int addedSize = c.getAddedSize();
                if (addedSize > 0 && ! hasAnchor()) {
                    final List<? extends Integer> addedSubList = c.getAddedSubList();
                    final int index = addedSubList.get(addedSize - 1);
                    setAnchor(index);
                }
            }
        }
    };
    
    /**
     * Keeps the anchor on the same item when items change at or before it. Example: with anchor 4,
     * inserting two items at index 1 gives 6, and removing one at index 2 gives 3. With anchor 1,
     * removing three from index 0 gives -2, which removes the anchor.
     */
    private final ListChangeListener itemsListListener = new ListChangeListener() {
        @Override public void onChanged(ListChangeListener.Change c) {
            while (c.next()) {
                // With no stored anchor, getAnchor returns the focused index, so an insertion
                // before the focused cell stores a new anchor.
                if (c.wasAdded() && c.getFrom() <= getAnchor()) {
                    setAnchor(getAnchor() + c.getAddedSize());
                } else if (c.wasRemoved() && c.getFrom() <= getAnchor()) {
                    setAnchor(getAnchor() - c.getRemovedSize());
                }
            }
        }
    };
    
    /**
     * A replaced items list gets the list listener moved from the old list to the new one.
     */
    private final ChangeListener<ObservableList<T>> itemsListener = new ChangeListener<ObservableList<T>>() {
        @Override
        public void changed(final ObservableValue observableValue, 
                final ObservableList oldList, final ObservableList newList) {
            if (oldList != null) oldList.removeListener(weakItemsListListener);
            if (newList != null) newList.addListener(weakItemsListListener);
        }
    };
    
    /**
     * A replaced selection model gets the selected-indices listener moved to the new model.
     */
    private final ChangeListener<MultipleSelectionModel<T>> selectionModelListener =
            new ChangeListener<MultipleSelectionModel<T>>() {
        @Override public void changed(
                ObservableValue<? extends MultipleSelectionModel<T>> observableValue, 
                MultipleSelectionModel<T> oldList, 
                MultipleSelectionModel<T> newList) {
            if (oldList != null) oldList.getSelectedIndices().removeListener(weakSelectedIndicesListener);
            if (newList != null) newList.getSelectedIndices().addListener(weakSelectedIndicesListener);
        }
    };
    

    /**
     * The control holds only these weak wrappers. The strong fields above keep the real listeners
     * alive exactly as long as this behavior, so the control does not keep a discarded behavior
     * reachable.
     */
    private final WeakChangeListener<ObservableList<T>> weakItemsListener = new WeakChangeListener(itemsListener);
    private final WeakListChangeListener<Integer> weakSelectedIndicesListener = 
            new WeakListChangeListener(selectedIndicesListener);
    private final WeakListChangeListener weakItemsListListener = 
            new WeakListChangeListener(itemsListListener);
    private final WeakChangeListener<MultipleSelectionModel<T>> weakSelectionModelListener =
            new WeakChangeListener(selectionModelListener);
    
    
    /**********************************************************************
     * Constructors                                                       *
     **********************************************************************/

    /**
     * Create a new behavior for the given control.
     * @param control The gridView for which this behavioral logic is needed.
     */
    public GridViewBehavior(final GridView<T> control) {
        super(control);

        inputMap = createInputMap();
        addDefaultMapping(inputMap, new InputMap.MouseMapping(MouseEvent.MOUSE_PRESSED, this::mousePressed));

        // The property listeners fire only on later replacement, so the current list and selection
        // model get their listeners here; a null one is skipped.
        control.itemsProperty().addListener(weakItemsListener);
        if (control.getItems() != null) {
            control.getItems().addListener(weakItemsListListener);
        }

        getControl().selectionModelProperty().addListener(weakSelectionModelListener);
        if (control.getSelectionModel() != null) {
            control.getSelectionModel().getSelectedIndices().addListener(weakSelectedIndicesListener);
        }
    }

    /**********************************************************************
     * Public API                                                         *
     **********************************************************************/
    
    
    /** {@inheritDoc} */
    @Override public InputMap<GridView<T>> getInputMap() {
        return inputMap;
    }

    /** {@inheritDoc} */
    @Override public void dispose() {
        // Removes the shared anchor entry, so no stale index stays in the control's properties.
        GridCellBehavior.removeAnchor(getControl());
        super.dispose();
    }
    
    
    /**********************************************************************
     * Private Implementation                                             *
     **********************************************************************/
    
    private GridView<T> getControl() {
        return getNode();
    }

    private void setAnchor(int anchor) {
        GridCellBehavior.setAnchor(getControl(), anchor);
    }
    
    private int getAnchor() {
        return GridCellBehavior.getAnchor(getControl());
    }
    
    private boolean hasAnchor() {
        return GridCellBehavior.hasAnchor(getControl());
    }
    
    /**
     * A non-shift press resets the anchor to the selected index. When nothing is selected that
     * index is -1, which removes the anchor.
     */
    public void mousePressed(MouseEvent e) {
        if (! e.isShiftDown()) {
            // Requires a non-null selection model.
            int index = getControl().getSelectionModel().getSelectedIndex();
            setAnchor(index);
        }
        
        // Focus is requested only when the grid lacks it and accepts traversal focus.
        if (! getControl().isFocused() && getControl().isFocusTraversable()) {
            getControl().requestFocus();
        }
    }  
}
