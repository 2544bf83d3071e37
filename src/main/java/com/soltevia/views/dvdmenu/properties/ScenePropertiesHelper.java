/*
 * Builds the JavaFX property panels that edit a scene's background, opacity and blur, and each
 * control writes its change straight back to the passed scene as soon as the user acts. The
 * background row pairs an image file chooser with a color picker, and the picker is disabled
 * whenever a background file is set, both when the panel is built and after each file choice. The
 * game-details panel shows the background, opacity and blur rows, while the DVD-menu panel shows
 * only the background row.
 */
package com.soltevia.views.dvdmenu.properties;

import com.soltevia.utils.XUtils;
import com.soltevia.views.dvdmenu.jaxb.XScene;

import java.util.Locale;

import javafx.event.ActionEvent;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

public class ScenePropertiesHelper extends PropertiesHelper
{
	private static Property createBlurProperty(XScene scene) 
	{
		// Slider from 0 to 15, starting at the scene's current blur; new values are stored as text
		// with two decimals, e.g. 3.456 becomes "3.46", and Locale.ROOT keeps the decimal point a
		// dot in every default locale.
		return Property.slider("dvdmenu.blurring", 0, 15, 0, scene.getBlur(), (ov, oldValue, newValue) -> {
			scene.setBlur(String.format(Locale.ROOT, "%.2f", newValue));
		});
	}
	
	private static Property createBackgroundProperties(XScene scene) 
	{
		ColorPicker colorPicker = new ColorPicker();
		colorPicker.setMaxWidth(55);
		colorPicker.setDisable(scene.getBackgroundFile() != null);
		colorPicker.setValue(Color.web(scene.getBackgroundColor()));
		
		HBox fileChooser = createFileChooserProperty(scene.themeProperty.getValue().getFolderPath(), scene.getBackgroundFile(), new FileChooser.ExtensionFilter("IMAGE files", "*.jpg", "*.png"),
		(String fileName) -> {
			scene.setNewBackgroundFile(fileName);
			// a background image replaces the background color
			colorPicker.setDisable(fileName != null);
			return null;
		});
		
		colorPicker.addEventHandler(ActionEvent.ACTION, e -> {
			scene.setBackgroundColor(XUtils.colorToHexString(colorPicker.getValue()));
		});
		
		return Property.vbox("dvdmenu.background", fileChooser, colorPicker);
	}
	
	public static VBox getGameDetailsProperties(XScene scene)
	{
		return createVBoxContainer(
			createBackgroundProperties(scene),
			createOpacityProperty(scene, scene.getAlpha()),
			createBlurProperty(scene)
		);
	}
	
	public static VBox getDvdMenuProperties(XScene scene)
	{
		return createVBoxContainer(createBackgroundProperties(scene));
	}
}
