/*
 * Represents a next, previous or back button on a menu page whose picture comes from the current
 * theme, and serializes its image file, value and alpha as XML attributes. refreshImage resolves
 * the picture and may size the item from it. When no file is set, it falls back to a default file
 * for the value and copies that file from the bundled assets into the theme folder if it is
 * absent. A change of the item's theme triggers the same refresh without resizing, through a weak
 * listener.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.utils.XUtils;

import java.io.File;
import java.io.InputStream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class XNavDragItem extends XBorderDragItem {

    public static enum XNavDragItemValue {
        next, previous, back;
    }

    @XmlTransient
    private final ImageView imageView;

    private String imageFile;
    private String value;
    private String alpha = "1.0";

    @XmlAttribute
    public String getImageFile() {
        return imageFile;
    }

    @XmlAttribute
    public void setImageFile(String filename) {
        imageFile = filename;
    }

    @XmlAttribute
    public void setValue(String value) {
        this.value = value;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    // alpha
    @XmlAttribute
    public String getAlpha() {
        return alpha;
    }

    @XmlAttribute
    public void setAlpha(String value) {
        alpha = value;
        imageView.setOpacity(value != null ? Double.parseDouble(value) : 1.0);
    }

    @Override
    @XmlTransient
    public void setSize(XSize size) {
        super.setSize(size);
        imageView.setFitWidth(size.width);
        imageView.setFitHeight(size.height);
    }

    @Override
    @XmlTransient
    public XSize getSize() {
        // Without an image file the item reports 48x48, which XScene uses to center a freshly
        // dropped button.
        return imageFile == null ? new XSize(48, 48) : super.getSize();
    }

    public XNavDragItem() {
        imageView = new ImageView();

        initialize();
    }

    public XNavDragItem(XNavDragItemValue value, boolean editMode) {
        imageView = new ImageView();

        initialize();
        setEditMode(editMode);
        // The value is stored directly; no image is loaded until refreshImage runs or the theme
        // changes.
        this.value = value.toString();
    }

    @Override
    public XDragItem copyForSnapshot() {
        // The image file is copied before the theme, so if the theme listener fires on that change
        // it loads the copied file at the copied size.
        XNavDragItem dragItem = new XNavDragItem();
        dragItem.setSize(getSize());
        dragItem.setPosition(getPosition());
        dragItem.setBorderColor(getBorderColor());
        dragItem.setBorderWidth(getBorderWidth());
        dragItem.setAlpha(getAlpha());
        dragItem.value = getValue();
        dragItem.imageFile = getImageFile();
        dragItem.themeProperty.setValue(themeProperty.getValue());
        return dragItem;
    }

    public boolean isNext() {
        return getValue().equals(XNavDragItemValue.next.toString());
    }

    public boolean isPrevious() {
        return getValue().equals(XNavDragItemValue.previous.toString());
    }

    public boolean isBack() {
        return getValue().equals(XNavDragItemValue.back.toString());
    }

    private void initialize() {
        container.getChildren().add(imageView);
        themeProperty.addListener(weakThemeChangedListener);
    }

    public void refreshImage(boolean useImageSize) {
        if (imageFile == null) {
            useImageSize = true;
            // The first refresh always sizes from the picture; any value that is neither next nor
            // previous picks back.png.
            imageFile = isNext() ? "next.png" : (isPrevious() ? "previous.png" : "back.png");
            File file = new File(getTheme().getFolderPath(), imageFile);
            if (!file.exists()) {
                InputStream imageStream = getClass().getResourceAsStream("/com/soltevia/assets/images/" + imageFile);
                XUtils.saveStreamToDirectory(imageStream, file.getAbsolutePath());
            }
        }
        Image image = getTheme().getResourceImage(imageFile);
        if (useImageSize) {
            double width = image.getWidth();
            double height = image.getHeight();

            // A picture larger than the parent in either dimension falls back to 48x48; for
            // example, an 800x600 picture in a 720x540 parent gets 48x48.
            if (getParent() != null
                    && (image.getHeight() > getParent().getLayoutBounds().getHeight() || image.getWidth() > getParent().getLayoutBounds().getWidth())) {
                width = 48;
                height = 48;
            }
            setSize(new XSize((int) width, (int) height));
        }
        imageView.setImage(image);
    }

    /**
     * Used for events propagation
     */
    private final ChangeListener<XTheme> themeChangedListener = (
            ObservableValue<? extends XTheme> ov, XTheme oldValue, XTheme newValue) -> {
                refreshImage(false);
            };

    /**
     * The field above keeps the lambda strongly reachable for the item's lifetime, since this
     * wrapper holds it only weakly; both fields are initialized before the constructor body calls
     * initialize.
     */
    private final WeakChangeListener<XTheme> weakThemeChangedListener = new WeakChangeListener<>(themeChangedListener);

    public void setNewImageFile(String filename, boolean withRefresh) {
        setImageFile(filename);
        // withRefresh is passed on as useImageSize, so true resizes the item to the new picture.
        refreshImage(withRefresh);
    }

}
