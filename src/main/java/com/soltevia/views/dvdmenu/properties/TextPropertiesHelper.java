/*
 * Builds the JavaFX property panel for a text item, where every control writes its change to the
 * passed item at once. The font row is a menu button whose popup holds family, style and size
 * controls, and those controls keep the button's "family sizepx" label in step with the item.
 * Changing the family rebuilds the style list from the fonts installed for that family. The two
 * public entry points build the same rows, except that getTextProperties also adds the index row.
 */
package com.soltevia.views.dvdmenu.properties;

import jfxtras.scene.control.ListSpinner;
import jfxtras.scene.control.ListSpinnerIntegerList;
import com.soltevia.utils.XUtils;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class TextPropertiesHelper extends PropertiesHelper 
{
	/**
	 * Color picker plus an "X" button for the text background; a null stored color is shown as
	 * transparent.
	 */
	private static Property createTextBackgroundColorProperty(XTextDragItem dragItem) 
	{
		ColorPicker colorPicker = new ColorPicker();
		colorPicker.setMaxWidth(55);
		if (dragItem.getBackgroundColor() != null) {
			colorPicker.setValue(Color.web(dragItem.getBackgroundColor()));
		}
		else {
			colorPicker.setValue(Color.TRANSPARENT);
		}
		
		Button removeButton = new Button("X");
		
		colorPicker.addEventHandler(ActionEvent.ACTION, e -> {
			dragItem.setBackgroundColor(XUtils.colorToHexString(colorPicker.getValue()));
		});
		
		// reset the picker and clear the background color afterwards
		removeButton.addEventHandler(ActionEvent.ACTION, e -> {
			colorPicker.setValue(Color.TRANSPARENT);
			// Firing the event runs the picker's own handler, which stores the transparent color's
			// hex string, so the null must be set after it or the hex string would stay stored.
			colorPicker.fireEvent(new ActionEvent());
			dragItem.setBackgroundColor(null);
		});
		
		HBox hbox = new HBox(colorPicker, removeButton);
		hbox.setSpacing(2);
		
		return Property.hbox("dvdmenu.background", hbox);
	}
	
	/**
	 * Builds the popup content of the font menu button: family, style and size controls bound to
	 * the item. Styles are found by creating each installed font of the family at size 11 and
	 * reading its style name.
	 */
	private static VBox createTextFontMenuItem(MenuButton menuButton, XTextDragItem dragItem)
	{
		ComboBox<String> styleComboBox = new ComboBox<>();
		HBox.setHgrow(styleComboBox, Priority.ALWAYS);
		styleComboBox.setMinHeight(23);
		styleComboBox.setFocusTraversable(false);
		Font.getFontNames(dragItem.getFontFamily()).stream().forEach((it) -> {
			styleComboBox.getItems().add(new Font(it, 11).getStyle());
		});
		// Only selects when the family has fonts, so an unknown family leaves the style box empty.
		if (styleComboBox.getItems().size() > 0) {
			styleComboBox.getSelectionModel().select(dragItem.getFontStyle());
		}
		styleComboBox.valueProperty().addListener((ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
			// A null value is ignored, so the stored style is never cleared by an empty selection.
			if (newValue != null) {
				dragItem.setFontStyle(newValue);
			}
		});
		
		ComboBox<String> familyComboBox = new ComboBox<>();
		HBox.setHgrow(familyComboBox, Priority.ALWAYS);
		familyComboBox.setFocusTraversable(false);
		familyComboBox.setItems(XUtils.getFontFamilies());
		familyComboBox.getSelectionModel().select(dragItem.getFontFamily());
		// Keeps the saved style if the new family has it, else falls back to the first style. For
		// example, a saved "Bold" with new styles Regular, Bold selects index 1, and a missing
		// style selects index 0. Selecting fires the style listener, so the item's style is
		// updated before the family is stored.
		familyComboBox.getSelectionModel().selectedItemProperty().addListener((ov, oldValue, newValue) -> {
			styleComboBox.getItems().clear();
			Font.getFontNames(newValue).stream().forEach((it) -> {
				styleComboBox.getItems().add(new Font(it, 11).getStyle());
			});
			if (styleComboBox.getItems().size() > 0) {
				int index = styleComboBox.getItems().indexOf(dragItem.getFontStyle());
				styleComboBox.getSelectionModel().select((index != -1) ? index : 0);
			}
			dragItem.setFontFamily(newValue);
			menuButton.setText(dragItem.getFontFamily() + " " + dragItem.getFontSize() + "px");
		});
		
		// Limits the font size to the 10 to 80 range of the spinner list.
		ListSpinner<Integer> sizeSpinner = new ListSpinner<>(new ListSpinnerIntegerList(10, 80));
		sizeSpinner.setPrefWidth(65);
		sizeSpinner.setValue(dragItem.getFontSize());
		sizeSpinner.valueProperty().addListener((ov, oldValue, newValue) -> {
			dragItem.setFontSize(newValue);
			menuButton.setText(dragItem.getFontFamily() + " " + dragItem.getFontSize() + "px");
		});
		
		VBox vbox = new VBox(
			new Property("dvdmenu.family", 60, familyComboBox),
			new Property("dvdmenu.style", 60, styleComboBox),
			new Property("dvdmenu.size", 60, sizeSpinner)
		);
		vbox.setSpacing(5);
		return vbox;
	}
	
	private static Property createTextFontProperties(XTextDragItem dragItem) 
	{
		MenuButton fontButton = new MenuButton();
		HBox.setHgrow(fontButton, Priority.ALWAYS);
		fontButton.setMaxWidth(Double.MAX_VALUE);
		
		ColorPicker colorPicker = new ColorPicker();
		colorPicker.setMaxWidth(55);
		colorPicker.addEventHandler(ActionEvent.ACTION, e -> {
			dragItem.setFontColor(XUtils.colorToHexString(colorPicker.getValue()));
		});
		
		fontButton.setText(dragItem.getFontFamily() + " " + dragItem.getFontSize() + "px");
		colorPicker.setValue(Color.web(dragItem.getFontColor()));
		
		// Passing false keeps the menu open while the user clicks inside it, so the combo boxes
		// and spinner stay usable.
		CustomMenuItem menuItem = new CustomMenuItem(createTextFontMenuItem(fontButton, dragItem), false);
		menuItem.getStyleClass().add("property-font-menu-item");
		fontButton.getItems().addAll(menuItem);
		
		return Property.vbox("dvdmenu.font", fontButton, colorPicker);
	}
	
	/**
	 * Three toggle buttons in one group for left, center and right alignment, preselected from the
	 * item's current alignment.
	 */
	private static Property createTextAlignmentProperty(XTextDragItem dragItem) 
	{
		ToggleGroup group = new ToggleGroup();
		ToggleButton tb1 = new ToggleButton();
		tb1.getStyleClass().add("property-align-left");
		tb1.setToggleGroup(group);
		tb1.setSelected(dragItem.getTextAlign() == XTextDragItem.XTextDragItemAlign.left);
		ToggleButton tb2 = new ToggleButton();
		tb2.getStyleClass().add("property-align-center");
		tb2.setToggleGroup(group);
		tb2.setSelected(dragItem.getTextAlign() == XTextDragItem.XTextDragItemAlign.center);
		ToggleButton tb3 = new ToggleButton();
		tb3.getStyleClass().add("property-align-right");
		tb3.setToggleGroup(group);
		tb3.setSelected(dragItem.getTextAlign() == XTextDragItem.XTextDragItemAlign.right);
		
		group.selectedToggleProperty().addListener((ov, oldValue, newValue) -> {
			// keep one alignment always selected
			if (newValue == null) {
				// Reselecting the previous toggle fires this listener again with that toggle,
				// which stores the same alignment again.
				oldValue.setSelected(true);
			}
			else if (newValue == tb1) {
				dragItem.setTextAlign(XTextDragItem.XTextDragItemAlign.left);
			}
			else if (newValue == tb2) {
				dragItem.setTextAlign(XTextDragItem.XTextDragItemAlign.center);
			}
			else {
				dragItem.setTextAlign(XTextDragItem.XTextDragItemAlign.right);
			}
		});
		
		return Property.hbox("dvdmenu.alignment", new HBox(tb1, tb2, tb3));
	}
	
	private static Property createTextValueProperty(XTextDragItem dragItem)
	{
		ComboBox<String> combobox = new ComboBox<String>();
		HBox.setHgrow(combobox, Priority.ALWAYS);
		combobox.setMaxWidth(Double.MAX_VALUE);
		combobox.setItems(FXCollections.observableArrayList(
			XTextDragItem.values
		));
		combobox.getSelectionModel().select(dragItem.getValue());
		// The item stores the position of the chosen text in XTextDragItem.values, not the text
		// itself; e.g. picking the third entry stores 2.
		combobox.valueProperty().addListener((ov, oldValue, newValue) -> {
			dragItem.setValue(combobox.getItems().indexOf(newValue));
		});
		return Property.hbox("dvdmenu.value", combobox);
	}
	
	public static VBox getTextProperties(XTextDragItem dragItem)
	{
		return createVBoxContainer(
			createDimensionProperties(dragItem),
			createTextFontProperties(dragItem),
			createTextAlignmentProperty(dragItem),
			createTextBackgroundColorProperty(dragItem),
			createTextValueProperty(dragItem),
			createIndexProperty(dragItem)
		);
	}
	
	public static VBox getTextDetailProperties(XTextDragItem dragItem)
	{
		return createVBoxContainer(
			createDimensionProperties(dragItem),
			createTextFontProperties(dragItem),
			createTextAlignmentProperty(dragItem),
			createTextBackgroundColorProperty(dragItem),
			createTextValueProperty(dragItem)
		);
	}
}
