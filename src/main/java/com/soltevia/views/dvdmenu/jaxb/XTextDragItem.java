/*
 * Maps a text item of a DVD menu to XML attributes and shows it as a wrapped, ellipsized JavaFX
 * Label placed in the inherited container. Each attribute setter stores its value and then calls
 * refresh, which rebuilds the label's alignment, placeholder text, inline style and font from
 * every stored field. Setters that change the font pass true, so the item's height is also reset
 * to the minimum one line needs. The placeholder text joins a lower-cased entry of the static
 * values list, picked by value, with an optional index.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.sun.javafx.scene.control.LabeledText;
import com.soltevia.SolteVia;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.skin.LabeledSkinBase;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class XTextDragItem extends XDragItem {

    /**
     * Not mapped to XML; all visual state lives in the fields below and is pushed into this label
     * by refresh.
     */
    @XmlTransient
    public Label label = new Label();

    private String backgroundColor;

    /**
     * @return color in the RGB hex format i.e.: #0078D7
     */
    @XmlAttribute
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @XmlAttribute
    public void setBackgroundColor(String color) {
        this.backgroundColor = color;
        // Only the label's style changes, so the stored height is kept.
        refresh(false);
    }

    private String fontColor = "#000000";

    /**
     * @return color in the RGB hex format i.e.: #0078D7
     */
    @XmlAttribute
    public String getFontColor() {
        return fontColor;
    }

    @XmlAttribute
    public void setFontColor(String color) {
        this.fontColor = color;
        refresh(false);
    }

    private String fontFamily = Font.getDefault().getFamily();

    @XmlAttribute
    public String getFontFamily() {
        return fontFamily;
    }

    @XmlAttribute
    public void setFontFamily(String family) {
        fontFamily = family;
        // A new font can need a different line height, so the height is reset to the new minimum.
        refresh(true);
    }

    private String fontStyle = Font.getDefault().getStyle();

    @XmlAttribute
    public String getFontStyle() {
        return fontStyle;
    }

    @XmlAttribute
    public void setFontStyle(String style) {
        this.fontStyle = style;
        refresh(true);
    }

    private int fontSize = (int) Font.getDefault().getSize();

    @XmlAttribute
    public int getFontSize() {
        return fontSize;
    }

    @XmlAttribute
    public void setFontSize(int size) {
        this.fontSize = size;
        refresh(true);
    }

    public enum XTextDragItemAlign {
        left, center, right;
    }

    private XTextDragItemAlign textAlign = XTextDragItemAlign.left;

    @XmlAttribute
    public XTextDragItemAlign getTextAlign() {
        return textAlign;
    }

    @XmlAttribute
    public void setTextAlign(XTextDragItemAlign value) {
        textAlign = value;
        refresh(false);
    }

    @XmlTransient
    public static List<String> values;

    static {
        List<String> list = new ArrayList<String>();
        list.add(SolteVia.getApp().getLocale().getString("library.name"));
        list.add(SolteVia.getApp().getLocale().getString("library.genre"));
        list.add(SolteVia.getApp().getLocale().getString("library.developer"));
        list.add(SolteVia.getApp().getLocale().getString("library.publisher"));
        list.add(SolteVia.getApp().getLocale().getString("library.releaseDate"));
        values = list;
    }

    private int value = 0;

    @XmlAttribute
    public int getValue() {
        return value;
    }

    @XmlAttribute
    public void setValue(int value) {
        // Setting the current value again skips the refresh; out-of-range input such as -1 or 5
        // falls back to 0, which keeps values.get in refresh in bounds.
        if (this.value != value) {
            if (value < 0 || value >= values.size()) {
                this.value = 0;
            } else {
                this.value = value;
            }
            refresh(false);
        }
    }

    private Integer index = null;

    @XmlAttribute
    public Integer getIndex() {
        return index;
    }

    @XmlAttribute
    public void setIndex(Integer value) {
        // Null removes the "#n" suffix and always refreshes; a number outside 0 to
        // XConfig.MAX_GAME_PER_MENU - 1 is stored as 0.
        if (value == null) {
            index = null;
            refresh(false);
        } else if (!Objects.equals(index, value)) {
            if (value < 0 || value >= XConfig.MAX_GAME_PER_MENU) {
                index = 0;
            } else {
                index = value;
            }
            refresh(false);
        }
    }

    public XTextDragItem() {
        super();
        initialize();
    }

    public XTextDragItem(boolean editMode) {
        super();
        initialize();

        // Turning edit mode on refreshes through the override below, so the label shows the
        // current fields again.
        setEditMode(editMode);
    }

    @Override
    @XmlTransient
    public void setSize(XSize size) {
        super.setSize(size);

        // check for setting the minimal size
        double minHeight = computeMinHeight();

        if (size.height < minHeight) {
            size.height = (int) Math.ceil(minHeight);
            super.setSize(size);
        }

        label.setPrefWidth(size.width);
        label.setPrefHeight(size.height);
    }

    @Override
    public void setEditMode(boolean value) {
        super.setEditMode(value);

        if (value) {
            refresh(false);
        }
    }

    @Override
    public XDragItem copyForSnapshot() {
        // The new item starts outside edit mode. The font setters call refresh(true), which resets
        // the height to the minimum for the copied font, so the size is set after them.
        XTextDragItem dragItem = new XTextDragItem();
        dragItem.setPosition(getPosition());

        dragItem.setBackgroundColor(getBackgroundColor());

        dragItem.setFontColor(getFontColor());
        dragItem.setFontFamily(getFontFamily());
        dragItem.setFontStyle(getFontStyle());
        dragItem.setFontSize(getFontSize());
        dragItem.setSize(getSize());
        dragItem.setTextAlign(getTextAlign());
        dragItem.setValue(getValue());
        dragItem.setIndex(getIndex());

        return dragItem;
    }

    private void initialize() {

        label.setTextOverrun(OverrunStyle.ELLIPSIS);
        label.setWrapText(true);

        // Runs before the label is added, so it never appears in the container without text, style
        // and font.
        refresh(false);
        container.getChildren().add(label);
    }

    public Font getFont() {
        return label.getFont();
    }

    public OverrunStyle getTextOverrun() {
        return label.getTextOverrun();
    }

    public String getEllipsisString() {
        return label.getEllipsisString();
    }

    public void setText(String value) {
        label.setText(value);
    }

    private void refresh(boolean refreshHeight) {

        switch (textAlign) {
            case left:
                label.setTextAlignment(TextAlignment.LEFT);
                label.setAlignment(Pos.CENTER_LEFT);
                break;
            case center:
                label.setTextAlignment(TextAlignment.CENTER);
                label.setAlignment(Pos.CENTER);
                break;
            case right:
                label.setTextAlignment(TextAlignment.RIGHT);
                label.setAlignment(Pos.CENTER_RIGHT);
                break;
        }

        if (index != null) {
            // With value 1 and index 3 the text is "%" plus the lower-cased second entry plus "
            // #3".
            label.setText("%" + values.get(value).toLowerCase() + " #" + index);
        } else {
            label.setText("%" + values.get(value).toLowerCase());
        }

        // keep the label fully opaque even when disabled
        String style = "-fx-disabled-opacity: 1.0;";

        if (backgroundColor != null) {
            style += "-fx-background-color: " + backgroundColor + ";";
        } else {
            style += "-fx-background-color: transparent;";
        }
        // The stylesheet's text fill would win over setTextFill below, so the colour is set here too.
        style += "-fx-text-fill: " + fontColor + ";";

        label.setStyle(style);

        // The family and style are joined with a space to form the font name.
        Font font = new Font(fontFamily + " " + fontStyle, fontSize);
        label.setFont(font);

        label.setTextFill(Color.web(fontColor));

        if (refreshHeight) {
            // The width is kept and the height is set to the rounded-up minimum; that meets
            // setSize's own check, so it is not raised a second time.
            setSize(new XSize(getSize().width, (int) Math.ceil(computeMinHeight())));
        }
    }

    protected double computeMinHeight() {
        // The minimum is the height of the ellipsis string in the current font, or of an empty
        // string when the label clips, so at least one line always fits.
        String ellipsis = (getTextOverrun() == OverrunStyle.CLIP) ? "" : getEllipsisString();
        return XUtils.computeTextHeight(getFont(), ellipsis, 0);
    }

    public String getDisplayText() {
        // Reads the text that the skin actually draws, which can end in the ellipsis after
        // truncation; before the label has a skin, or if the skin has no LabeledText child, the
        // result is null.
        @SuppressWarnings("unchecked")
        final LabeledSkinBase<Label> skin = (LabeledSkinBase<Label>) label.getSkin();
        if (skin != null) {
            for (Node node : skin.getChildren()) {
                if (node instanceof LabeledText) {
                    return ((LabeledText) node).getText();
                }
            }
        }
        return null;
    }
}
