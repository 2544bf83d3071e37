package com.soltevia.views.dvdmenu.properties;

import com.soltevia.views.dvdmenu.jaxb.XTheme;

import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class GeneralPropertiesHelper extends PropertiesHelper
{
    /**
     * Runs on every key release, so newFolderName follows the trimmed text as it is typed.
     * getFolderName only supplies the starting text.
     */
    private static Property createNameProperty(XTheme theme)
    {
        return Property.textField
        (
            "dvdmenu.name",
            theme.getFolderName(),
            event ->
            {
                theme.newFolderName = ((TextField)event.getTarget()).getText().trim();
            }
        );
    }

    private static Property createCopyrightProperty(XTheme theme)
    {
        return Property.textField
        (
            "dvdmenu.copyright",
            theme.copyright,
            event ->
            {
                theme.copyright = ((TextField)event.getTarget()).getText().trim();
            }
        );
    }

    /**
     * Combines an mp3 chooser with an MP2/AC3 selector, stored as index 0 or 1. The selector is
     * disabled whenever no audio file is set, both when the row is built and after each choose or
     * remove.
     */
    private static Property createAudioProperties(XTheme theme)
    {
        VBox radioToggle = createRadioToggleProperty
        (
            "dvdmenu.mp2",
            "dvdmenu.ac3",
            theme.getAudioFormat(),
            (observable, oldValue, newValue) ->
            {
                ToggleGroup toggleGroup = newValue.getToggleGroup();
                theme.setAudioFormat(toggleGroup.getToggles().indexOf(toggleGroup.getSelectedToggle()));
            }
        );

        HBox fileChooser = createFileChooserProperty
        (
            theme.getFolderPath(),
            theme.getAudioFile(),
            new FileChooser.ExtensionFilter("AUDIO files", "*.mp3"),
            (selectedFileName) ->
            {
                theme.setAudioFile(selectedFileName);
                radioToggle.setDisable(selectedFileName == null);
                // The Callback type requires a Void result, so null is the only value that can be
                // returned.
                return null;
            }
        );

        radioToggle.setDisable(theme.getAudioFile() == null);

        return Property.vbox("dvdmenu.audio", fileChooser, radioToggle);
    }

    /**
     * Stores 0 for the four-thirds button and 1 for sixteen-by-nine. The theme's current value
     * must be 0 or 1 to pick the starting button.
     */
    private static Property createAspectRatioProperty(XTheme theme)
    {
        return Property.hbox
        (
            "dvdmenu.aspectRatio",
            createRadioToggleProperty
            (
                "dvdmenu.fourThirds",
                "dvdmenu.sixteenByNine",
                theme.getAspectRatio(),
                (observable, oldValue, newValue) ->
                {
                    ToggleGroup toggleGroup = newValue.getToggleGroup();
                    theme.setAspectRatio(toggleGroup.getToggles().indexOf(toggleGroup.getSelectedToggle()));
                }
            )
        );
    }

    /**
     * Follows the same pattern as the aspect ratio row: PAL is index 0 and NTSC is index 1.
     */
    private static Property createVideoFormatProperty(XTheme theme)
    {
        return Property.hbox
        (
            "dvdmenu.videoFormat",
            createRadioToggleProperty
            (
                "dvdmenu.pal",
                "dvdmenu.ntsc",
                theme.getVideoFormat(),
                (observable, oldValue, newValue) ->
                {
                    ToggleGroup toggleGroup = newValue.getToggleGroup();
                    theme.setVideoFormat(toggleGroup.getToggles().indexOf(toggleGroup.getSelectedToggle()));
                }
            )
        );        
    }

    public static VBox getProperties(XTheme currentTheme)
    {
        return createVBoxContainer
        (
            createNameProperty(currentTheme),
            createVideoFormatProperty(currentTheme),
            createAspectRatioProperty(currentTheme),
            createAudioProperties(currentTheme),
            createCopyrightProperty(currentTheme)
        );
    }
}
