/*
 * Supplies the shared row builders that the type-specific properties helpers combine into panels.
 * Each builder creates JavaFX controls, seeds them from the model object and attaches listeners
 * that write user changes straight back to it. The dimension row also listens to the model, so
 * moving or resizing the item updates its fields. Rows come back as Property instances or plain
 * boxes, and createVBoxContainer stacks them with 15 pixels between them.
 */
package com.soltevia.views.dvdmenu.properties;

import jfxtras.scene.control.ListSpinner;
import jfxtras.scene.control.ListSpinnerIntegerList;
import com.soltevia.SolteVia;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XUtils;
import com.soltevia.views.dvdmenu.jaxb.XBorderDragItem;
import com.soltevia.views.dvdmenu.jaxb.XDragItem;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem;
import com.soltevia.views.dvdmenu.jaxb.XNavDragItem;
import com.soltevia.views.dvdmenu.jaxb.XPosition;
import com.soltevia.views.dvdmenu.jaxb.XScene;
import com.soltevia.views.dvdmenu.jaxb.XSize;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem;

import java.io.File;
import java.util.Locale;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.util.Callback;

public class PropertiesHelper 
{
    protected static VBox createVBoxContainer(Node... content)
    {
        VBox vbox = new VBox(content);
        vbox.setSpacing(15);
        return vbox;
    }

    /**
     * Builds two comma-separated fields, "x,y" for position and "width,height" for size, kept in
     * sync in both directions. Listeners on the model properties rewrite the text, and pressing
     * Enter parses the text back into a new XPosition or XSize.
     */
    protected static Property createDimensionProperties(XDragItem dragItem)
    {
        TextField positionTextField = new TextField();
        TextField sizeTextField = new TextField();

        // Fires on a change to translateX or translateY and rereads the whole position, so a move
        // on either axis refreshes both numbers.
        InvalidationListener positionInvalidationListener = (observable) ->
        {
            positionTextField.setText(dragItem.getPosition().x + "," + dragItem.getPosition().y);
        };

        InvalidationListener sizeInvalidationListener = (observable) ->
        {
            XSize newSize = dragItem.getSize();
            sizeTextField.setText(newSize.width + "," + newSize.height);
        };
        
        EventHandler<KeyEvent> keyEventHandler = (event) ->
        {
            TextField textField = (TextField)event.getTarget();
            String stringValue = textField.getText().trim();

            // Other key releases are ignored, so nothing is applied until Enter is pressed. Typing
            // "120,80" then Enter sets 120 and 80. "120" alone fails on params[1], and "120, 80"
            // fails when parsing " 80". Both failures are only logged and leave the item
            // unchanged.
            if (event.getCode() == KeyCode.ENTER)
            {
                try
                {
                    String[] params = stringValue.split(",");

                    // One handler serves both fields, and the event target decides which model
                    // value is set.
                    if (textField == positionTextField)
                    {
                        dragItem.setPosition(new XPosition(Integer.parseInt(params[0]), Integer.parseInt(params[1])));
                    }
                    else if (textField == sizeTextField)
                    {
                        dragItem.setSize(new XSize(Integer.parseInt(params[0]), Integer.parseInt(params[1])));
                    }
                }
                catch (NumberFormatException | ArrayIndexOutOfBoundsException ex)
                {
                    XLogger.error(ex);
                }
            }
        };

        positionTextField.setPrefWidth(90);
        positionTextField.setText(dragItem.getPosition().x + "," + dragItem.getPosition().y);
        positionTextField.addEventHandler(KeyEvent.KEY_RELEASED, keyEventHandler);
        dragItem.translateXProperty().addListener(positionInvalidationListener);
        dragItem.translateYProperty().addListener(positionInvalidationListener);

        sizeTextField.setPrefWidth(90);
        sizeTextField.setText(dragItem.getSize().width + "," + dragItem.getSize().height);
        sizeTextField.addEventHandler(KeyEvent.KEY_RELEASED, keyEventHandler);
        dragItem.widthProperty().addListener(sizeInvalidationListener);
        dragItem.heightProperty().addListener(sizeInvalidationListener);

        // Only border items have a border width to watch, and a change to it refreshes both fields
        // as well.
        if (dragItem instanceof XBorderDragItem)
        {
            ((XBorderDragItem)dragItem).borderWidthProperty().addListener(sizeInvalidationListener);
            ((XBorderDragItem)dragItem).borderWidthProperty().addListener(positionInvalidationListener);
        }

        return Property.hbox("dvdmenu.dimension", positionTextField, sizeTextField);
    }

    protected static Property createBorderProperties(XBorderDragItem dragItem)
    {
        // The spinner list limits the border width to 0 through 10. The value is set before the
        // listener is attached, so seeding it does not write back to the item.
        ListSpinner<Integer> spinner = new ListSpinner<>(new ListSpinnerIntegerList(0, 10));
        spinner.setPrefWidth(58);
        spinner.setValue(dragItem.getBorderWidth());
        spinner.valueProperty().addListener((observable) -> { dragItem.setBorderWidth(spinner.getValue()); });

        ColorPicker colorPicker = new ColorPicker();
        colorPicker.setMaxWidth(55);
        colorPicker.setValue(Color.web(dragItem.getBorderColor()));
        // The event is fired before the handler below is added, so it never reaches that handler
        // and does not rewrite the border colour.
        colorPicker.fireEvent(new ActionEvent());
        colorPicker.addEventHandler(ActionEvent.ACTION, (event) -> { dragItem.setBorderColor(XUtils.colorToHexString(colorPicker.getValue())); });

        return Property.hbox("dvdmenu.border", spinner, colorPicker);
    }

    /**
     * A null value means no file: the field is blanked, and both the field and the remove button
     * are disabled. Any name enables them and is shown as both text and tooltip.
     */
    private static void refreshFileChooserProperty(String value, TextField textField, Button removeButton)
    {
        boolean state = value == null;

        textField.setText(state ? "" : value);
        textField.setTooltip(new Tooltip(textField.getText() + "  "));
        textField.setDisable(state);
        removeButton.setDisable(state);
    }

    /**
     * Returns a read-only name field with choose and remove buttons. Choosing a file copies it
     * into pathToCopyFileTo under its own name, then passes only that name to callBack. Removing
     * passes null. The field is refreshed after each callback.
     */
    protected static HBox createFileChooserProperty(String pathToCopyFileTo, String originalValue, FileChooser.ExtensionFilter filter, Callback<String, Void> callBack)
    {
        TextField textField = new TextField();
        textField.setEditable(false);
        textField.setDisable(true);
        textField.setCursor(Cursor.DEFAULT);
        HBox.setHgrow(textField, Priority.ALWAYS);

        Button fileChooserButton = new Button("...");
        Button removeButton = new Button("X");

        fileChooserButton.addEventHandler(ActionEvent.ACTION, (event) ->
        {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().add(filter);
            
            File selectedFile = fileChooser.showOpenDialog(SolteVia.getApp().getStage());

            // A cancelled dialog returns null and leaves everything as it was.
            if (selectedFile != null)
            {
                File newFile = new File(pathToCopyFileTo, selectedFile.getName());

                XUtils.copyFile
                (
                    selectedFile.getAbsolutePath(),
                    newFile.getAbsolutePath()
                );
                
                callBack.call(selectedFile.getName());
                refreshFileChooserProperty(selectedFile.getName(), textField, removeButton);
            }
        });

        removeButton.addEventHandler(ActionEvent.ACTION, (event) ->
        {
            callBack.call(null);
            refreshFileChooserProperty(null, textField, removeButton);
        });

        refreshFileChooserProperty(originalValue, textField, removeButton);

        HBox hbox = new HBox(textField, fileChooserButton, removeButton);
        hbox.setSpacing(2);
        return hbox;
    }

    /**
     * Creates two radio buttons labelled from locale keys. defaultValue indexes the group's
     * toggles and must be 0 or 1, otherwise get throws.
     */
    protected static VBox createRadioToggleProperty(String toggle1, String toggle2, int defaultValue, ChangeListener<Toggle> changeHandler)
    {
        RadioButton rb1 = new RadioButton(SolteVia.getApp().getLocale().getString(toggle1));
        RadioButton rb2 = new RadioButton(SolteVia.getApp().getLocale().getString(toggle2));

        ToggleGroup group = new ToggleGroup();
        group.getToggles().addAll(rb1, rb2);

        group.getToggles().get(defaultValue).setSelected(true);
        // The listener is added after the default is selected, so the initial selection does not
        // invoke changeHandler.
        group.selectedToggleProperty().addListener(changeHandler);

        VBox vbox = new VBox(rb1, rb2);
        vbox.setPadding(new Insets(3, 0, 0, 0));
        vbox.setSpacing(5);
        return vbox;
    }

    protected static Property createSelectionColorProperty(XBorderDragItem dragItem)
    {
        return Property.colorPicker
        (
            "dvdmenu.selection",
            dragItem.getSelectionColor(),
            (event) ->
            {
                ColorPicker colorPicker = (ColorPicker)event.getSource();
                dragItem.setSelectionColor(XUtils.colorToHexString(colorPicker.getValue()));
            }
        );
    }

    /**
     * The slider runs from 0 to 1. Each move on a scene, nav item or game item stores the value as
     * a two-decimal string formatted with Locale.ROOT. For example, 0.5 becomes "0.50" with a dot,
     * whatever the user's locale. Any other region gets a working slider that stores nothing.
     */
    protected static Property createOpacityProperty(Region region, String defaultValue)
    {
        return Property.slider
        (
            "dvdmenu.opacity",
            0, 1, 1,
            defaultValue,
            (observable, oldValue, newValue) ->
            {
                if (region instanceof XScene)
                {
                    ((XScene)region).setAlpha(String.format(Locale.ROOT, "%.2f", newValue));
                }
                else if (region instanceof XNavDragItem)
                {
                    ((XNavDragItem)region).setAlpha(String.format(Locale.ROOT, "%.2f", newValue));
                }
                else if (region instanceof XGameDragItem)
                {
                    ((XGameDragItem)region).setAlpha(String.format(Locale.ROOT, "%.2f", newValue));
                }
            }
        );
    }

    /**
     * Text and game items get an index spinner from 0 to 15, seeded from their current index and
     * writing back on each change. Every other item gets an index row with a label and no control.
     */
    protected static Property createIndexProperty(XDragItem dragItem)
    {
        if (dragItem instanceof XTextDragItem ||
            dragItem instanceof XGameDragItem)
        {
            ListSpinner<Integer> spinner = new ListSpinner<>(new ListSpinnerIntegerList(0, 15));
            spinner.setPrefWidth(55);

            if (dragItem instanceof XTextDragItem)
                spinner.setValue(((XTextDragItem)dragItem).getIndex());
            else if (dragItem instanceof XGameDragItem)
                spinner.setValue(((XGameDragItem)dragItem).getIndex());

            spinner.valueProperty().addListener((observable) ->
            {
                if (dragItem instanceof XTextDragItem)
                    ((XTextDragItem)dragItem).setIndex(spinner.getValue());
                else if (dragItem instanceof XGameDragItem)
                    ((XGameDragItem)dragItem).setIndex(spinner.getValue());
            });

            return Property.hbox("dvdmenu.index", spinner);
        }

        return Property.hbox("dvdmenu.index");
    }
}
