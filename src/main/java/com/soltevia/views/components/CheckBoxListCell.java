package com.soltevia.views.components;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Check box list cells for items handed over as plain objects; JavaFX's own CheckBoxListCell does
 * the work.
 */
public class CheckBoxListCell {

  public static <T> Callback<ListView<T>, ListCell<T>> forListView(
      final Callback<Object, ObservableValue<Boolean>> getSelectedProperty) {
    return javafx.scene.control.cell.CheckBoxListCell.forListView(getSelectedProperty::call);
  }
}
