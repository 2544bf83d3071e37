/*
 * Builds the properties panel for a navigation drag item from the shared dimension, border,
 * selection colour and opacity rows, plus an image chooser. Images picked through the chooser are
 * copied into the folder of the scene's current theme, and only the bare file name is handed to
 * the item.
 */
package com.soltevia.views.dvdmenu.properties;

import com.soltevia.views.dvdmenu.jaxb.XNavDragItem;
import com.soltevia.views.dvdmenu.jaxb.XScene;

import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class NavPropertiesHelper extends PropertiesHelper
{
    /**
     * The theme folder is read once, when the row is built, so a later theme change does not
     * retarget this chooser.
     */
    private static Property createNavImageProperties(XNavDragItem dragItem, XScene scene)
    {
        return Property.hbox
        (
            "dvdmenu.image",
            createFileChooserProperty
            (
                scene.themeProperty.getValue().getFolderPath(),
                dragItem.getImageFile(),
                new FileChooser.ExtensionFilter("IMAGE files", "*.jpg", "*.png"),
                (selectedFileName) ->
                {
                    dragItem.setNewImageFile(selectedFileName, true);
                    return null;
                }
            )
        );
    }

    public static VBox getProperties(XNavDragItem dragItem, XScene scene)
    {
        return createVBoxContainer
        (
            createDimensionProperties(dragItem),
            createBorderProperties(dragItem),
            createSelectionColorProperty(dragItem),
            createOpacityProperty(dragItem, dragItem.getAlpha()),
            createNavImageProperties(dragItem, scene)
        );
    }
}
