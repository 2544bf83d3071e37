/*
 * Lays out one labelled row of the properties panels: a localized, right-aligned label of fixed
 * minimum width followed by the row's controls. The static factories build a control, wrap it in
 * an inner box that takes the remaining width and return the row. Callers supply the listener that
 * writes changes to their model.
 */
package com.soltevia.views.dvdmenu.properties;

import com.soltevia.SolteVia;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class Property extends HBox
{
    private static final int PROPERTY_HEIGHT = 24;
    private static final int LABEL_WIDTH = 90;

    /**
     * labelKey is looked up in the app locale, and null gives an empty label. The label still
     * keeps its minimum width, so the controls line up with those of labelled rows.
     */
    public Property(String labelKey, int labelWidth, Node... content)
    {
        setAlignment(Pos.TOP_LEFT);
        setSpacing(20);

        Label label = new Label(labelKey == null ? "" : SolteVia.getApp().getLocale().getString(labelKey));
        label.getStyleClass().add("property-label");
        label.setAlignment(Pos.CENTER_RIGHT);
        label.setMinSize(labelWidth, PROPERTY_HEIGHT);
        getChildren().add(label);
        getChildren().addAll(content);
    }

    /**
     * The inner HBox is set to grow inside the row, so its children start after the label and fill
     * the rest of the width.
     */
    public static Property hbox(String keyLabel, Node... content)
    {
        HBox hbox = new HBox(content);
        HBox.setHgrow(hbox, Priority.ALWAYS);
        hbox.setAlignment(Pos.CENTER_LEFT);
        hbox.setSpacing(5);
        return new Property(keyLabel, LABEL_WIDTH, hbox);
    }

    public static Property vbox(String keyLabel, Node... content)
    {
        VBox vbox = new VBox(content);
        HBox.setHgrow(vbox, Priority.ALWAYS);
        vbox.setSpacing(5);
        return new Property(keyLabel, LABEL_WIDTH, vbox);
    }

    public static Property textField(String keyLabel, String defaultValue, EventHandler<KeyEvent> keyReleasedHandler)
    {
        TextField textField = new TextField();
        textField.setText(defaultValue);
        textField.addEventHandler(KeyEvent.KEY_RELEASED, keyReleasedHandler);
        HBox.setHgrow(textField, Priority.ALWAYS);
        return hbox(keyLabel, textField);
    }

    public static Property colorPicker(String keyLabel, String defaultValue, EventHandler<ActionEvent> actionHandler)
    {
        ColorPicker colorPicker = new ColorPicker();
        colorPicker.setMaxWidth(55);
        colorPicker.setValue(Color.web(defaultValue));
        // The event is fired before actionHandler is added, so the handler does not run for the
        // initial colour.
        colorPicker.fireEvent(new ActionEvent());
        colorPicker.addEventHandler(ActionEvent.ACTION, actionHandler);

        return hbox(keyLabel, colorPicker);
    }

    /**
     * The text field is disabled and only mirrors the slider. Order matters here: changeHandler is
     * attached before the value is set from defaultValue. A default such as "0.40" differs from
     * sliderValue 1, so it triggers changeHandler once straight away. A default equal to
     * sliderValue triggers nothing.
     */
    public static Property slider(String keyLabel, double sliderMin, double sliderMax, double sliderValue, String defaultValue, ChangeListener<Number> changeHandler)
    {
        Slider slider = new Slider(sliderMin, sliderMax, sliderValue);
        HBox.setHgrow(slider, Priority.ALWAYS);

        TextField textField = new TextField();
        textField.setPrefWidth(80);
        textField.setDisable(true);

        slider.valueProperty().addListener(changeHandler);
        slider.valueProperty().addListener
        (
            (observable, oldValue, newValue) ->
            {
                textField.setText(String.format("%.2f", newValue));
            }
        );
        slider.setValue(Double.parseDouble(defaultValue));
        // Overwrites the listener's formatted text with defaultValue exactly as given.
        textField.setText(defaultValue);

        return hbox(keyLabel, slider, textField);
    }
}
