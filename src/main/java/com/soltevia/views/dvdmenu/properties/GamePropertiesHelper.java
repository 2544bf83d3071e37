/*
 * Builds the properties panels for a game drag item from the shared PropertiesHelper rows, and
 * each row writes edits straight back into the item. The game panel shows dimension, border,
 * selection colour, opacity, index and type rows, while the image panel shows only dimension,
 * opacity and type.
 */
package com.soltevia.views.dvdmenu.properties;

import com.soltevia.views.dvdmenu.jaxb.XGameDragItem;

import javafx.scene.layout.VBox;

public class GamePropertiesHelper extends PropertiesHelper
{
    /**
     * Two-choice type selector. The item's current type ordinal picks the button selected at the
     * start, so it must be 0 or 1. Selecting the first button stores frontcover and selecting the
     * second stores banner.
     */
    private static Property createGameTypeProperty(XGameDragItem dragItem)
    {
        return Property.hbox
        (
            "dvdmenu.type",
            createRadioToggleProperty
            (
                "dvdmenu.frontCover",
                "dvdmenu.banner",
                dragItem.getType().ordinal(),
                (observable, oldValue, newValue) ->
                {
                    if (newValue.getToggleGroup().getToggles().indexOf(newValue) == 0)
                        dragItem.setType(XGameDragItem.XGameDragItemType.frontcover);
                    else
                        dragItem.setType(XGameDragItem.XGameDragItemType.banner);
                }
            )
        );
    }

    public static VBox getGameProperties(XGameDragItem dragItem)
    {
        return createVBoxContainer
        (
            createDimensionProperties(dragItem),
            createBorderProperties(dragItem),
            createSelectionColorProperty(dragItem),
            createOpacityProperty(dragItem, dragItem.getAlpha()),
            createIndexProperty(dragItem),
            createGameTypeProperty(dragItem)
        );
    }

    public static VBox getImageProperties(XGameDragItem dragItem)
    {
        return createVBoxContainer
        (
            createDimensionProperties(dragItem),
            createOpacityProperty(dragItem, dragItem.getAlpha()),
            createGameTypeProperty(dragItem)
        );
    }
}
