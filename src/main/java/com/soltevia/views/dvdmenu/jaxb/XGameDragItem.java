/*
 * Shows a game picture as a draggable, bordered menu item with an optional "#n" label drawn over
 * it, and maps its type, index and alpha to XML attributes. The image view and the label are both
 * children of the inherited container. setSize fits the image and scales the label font, while
 * getSize reads the image's rounded layout bounds back. In edit mode, changing the type reloads
 * the image, and the label shows only while an index is set. setEditMode must run after setIndex
 * for a new index to become visible.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.utils.XConfig;
import com.soltevia.utils.XUtils;

import java.util.Objects;

import javafx.geometry.Bounds;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class XGameDragItem extends XBorderDragItem {

    public enum XGameDragItemType {
        frontcover, banner
    }

    @XmlTransient
    private final ImageView imageView;
    @XmlTransient
    private final Text text;

    // type
    private XGameDragItemType type;

    @XmlAttribute
    public void setType(XGameDragItemType value) {
        if (type != value) {
            type = value;
            if (editMode) {
                refreshImageType();
            }
        }
    }

    @XmlAttribute
    public XGameDragItemType getType() {
        return type;
    }

    // index
    private Integer index = null;

    @XmlAttribute
    public void setIndex(Integer value) {
        // Null clears the index and hides the label; a value in 0 to 15 sets the label text to
        // "#n", any other value sets 0 and "#0"; an equal value changes nothing.
        if (value == null) {
            index = null;
            text.setVisible(false);
        } else if (!Objects.equals(index, value)) {
            if (value >= 0 && value < XConfig.MAX_GAME_PER_MENU) {
                index = value;
                text.setText("#" + value);
            } else {
                index = 0;
                text.setText("#0");
            }
        }
    }

    @XmlAttribute
    public Integer getIndex() {
        return index;
    }

    // alpha
    private String alpha = "1.0";

    @XmlAttribute
    public String getAlpha() {
        return alpha;
    }

    @XmlAttribute
    public void setAlpha(String value) {
        alpha = value;
        // Null means fully opaque; the string is parsed as a double, so a non-numeric value throws
        // NumberFormatException.
        imageView.setOpacity(value != null ? Double.parseDouble(value) : 1.0);
    }

    @Override
    @XmlTransient
    public void setSize(XSize size) {
        if (size != null) {
            // In edit mode only the dimension that differs from the currently displayed size is
            // fitted and the other is set to 0, so preserveRatio derives it; outside edit mode
            // both are fitted exactly and the image may stretch.
            imageView.setPreserveRatio(editMode);
            if (editMode) {
                if (getSize().width != size.width) {
                    imageView.setFitHeight(0);
                    imageView.setFitWidth(size.width);
                } else
                    if (getSize().height != size.height) {
                    imageView.setFitWidth(0);
                    imageView.setFitHeight(size.height);
                }
            } else {
                imageView.setFitWidth(size.width);
                imageView.setFitHeight(size.height);
            }

            // The label keeps font 50 and stroke 2 when the size is above 130 by 80. Smaller sizes
            // scale the font by the tighter ratio: for 100x40, 40/80=0.5 is below 100/130, so the
            // font is 25, and the stroke drops to 1 because 40 is not above 40.
            double refFontSize = 50;
            double refHeight = 80;
            double refWidth = 130;
            double refStrokeWidth = 2;
            double newFontSize = refFontSize;
            if (size.width > refWidth && size.height > refHeight) {
                // no change
            } else {
                if (size.height / refHeight <= size.width / refWidth) {
                    newFontSize = (size.height * refFontSize) / refHeight;
                } else {
                    newFontSize = (size.width * refFontSize) / refWidth;
                }
                if (size.width > refWidth / 2.0 && size.height > refHeight / 2.0) {
                    // no change
                } else {
                    refStrokeWidth = 1.0;
                }
            }
            text.setStrokeWidth(refStrokeWidth);
            text.setFont(Font.font("Verdana", FontWeight.BOLD, newFontSize));
        }
    }

    @Override
    @XmlTransient
    public XSize getSize() {
        // Rounded layout bounds reflect the fitted, ratio-preserved image, so setSize compares
        // against what is shown rather than against a stored size.
        Bounds bounds = imageView.getLayoutBounds();
        return new XSize((int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()));
    }

    public XGameDragItem() {
        imageView = new ImageView();
        text = new Text();

        initialize();
    }

    public XGameDragItem(XGameDragItemType type, boolean editMode) {
        imageView = new ImageView();
        text = new Text();

        initialize();
        // Edit mode is set before the type so that setType loads the image; type starts null, so
        // any non-null type counts as a change.
        setEditMode(editMode);
        setType(type);
    }

    @Override
    protected void onMouseEntered() {
        // Hover feedback from the parent applies in edit mode, and outside it only to items that
        // have an index.
        if (editMode || (!editMode && index != null)) {
            super.onMouseEntered();
        }
    }

    @Override
    public void setEditMode(boolean value) {
        super.setEditMode(value);
        // With no index the label stays hidden in either mode.
        if (index != null) {
            text.setVisible(value);
        }
    }

    @Override
    public XDragItem copyForSnapshot() {
        // Size is applied last so the copy's image fit and label font follow the copied size; the
        // copied index shows only once setEditMode(true) runs on the copy.
        XGameDragItem dragItem = new XGameDragItem();
        dragItem.setPosition(getPosition());
        dragItem.setBorderColor(getBorderColor());
        dragItem.setBorderWidth(getBorderWidth());
        dragItem.setAlpha(getAlpha());
        dragItem.setType(getType());
        dragItem.setIndex(getIndex());
        dragItem.setSize(getSize());
        return dragItem;
    }

    private void initialize() {
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        // The label is added after the image so it paints above it.
        container.getChildren().add(imageView);
        text.setVisible(false);
        text.setFill(Color.web("#E64D4D"));
        text.setStroke(Color.WHITE);
        text.setStrokeWidth(2.0);
        text.setFont(Font.font("Verdana", FontWeight.BOLD, 50));
        container.getChildren().add(text);
    }

    private void refreshImageType() {
        if (type != null) {
            // Loads the stream XUtils returns for this type with null and -1 arguments, then
            // resets the fit to the image's own size.
            refreshImage(new Image(XUtils.getGameImageStreamForGame(null, -1, type)), false);
        }
    }

    public void refreshImage(Image image, boolean keepSize) {
        // Unless keepSize is set, the fit becomes the image's natural width and height, which
        // getSize then reports.
        if (!keepSize) {
            imageView.setFitWidth(image.getWidth());
            imageView.setFitHeight(image.getHeight());
        }
        imageView.setImage(image);
    }

}
