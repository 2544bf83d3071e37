/*
 * Adds a configurable decorative border, kept in sync with the bindable border width, to the base
 * draggable menu item. The border is a separate Region inside the inherited container, so the
 * item's size is unchanged. setBorderWidth and setBorderColor rebuild that region's CSS through
 * refreshStyle. The hover and selection highlight is styled on the item itself through showBorder.
 * Outside edit mode, hovering shows the selection colour, and the highlight is pushed further out
 * than the decorative border so that the two do not overlap.
 */
package com.soltevia.views.dvdmenu.jaxb;

import java.util.Locale;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.Region;

import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAttribute;

public class XBorderDragItem extends XDragItem {
   /**
    * Observable width in pixels, starting at 0. It is changed only through setBorderWidth, which
    * accepts values from 0 to 10.
    */
   private final IntegerProperty borderWidth = new SimpleIntegerProperty(0);

   @Transient
   public IntegerProperty borderWidthProperty () {
      return this.borderWidth;
   }

   @XmlAttribute
   public void setBorderWidth (int value) {
      // Values outside 0..10 are silently ignored: the width stays as it was and the style is not
      // rebuilt.
      if (value >= 0 && value <= 10) {
         this.borderWidth.set(value);
         this.refreshStyle();
      }
   }

   @XmlAttribute
   public int getBorderWidth () {
      return this.borderWidth.getValue();
   }

   private String borderColor = "#FFFFFF";   // hex color

   @XmlAttribute
   public void setBorderColor (String color) {
      // Null is accepted here; refreshStyle then leaves the colour out of the CSS.
      this.borderColor = color;
      this.refreshStyle();
   }

   @XmlAttribute
   public String getBorderColor () { return this.borderColor; }

   private String selectionColor = "#b31a1a";

   @XmlAttribute
   public void setSelectionColor (String color) { this.selectionColor = color; }

   @XmlAttribute
   public String getSelectionColor () { return this.selectionColor; }

   /**
    * The decorative border region, placed in the inherited container. It is separate from the
    * item's own style, so hover highlights never overwrite it.
    */
   @Transient
   private final Region border = new Region();

   public XBorderDragItem () {
      // On utilise une pseudo border personnalisable par un contour.
      // Pour afficher un contour sans toucher à la taille de l'élément on utilise la propriété css "border-insets"
      this.container.getChildren().add(this.border);
   }

   /**
    * Builds the decorative border CSS from the current width and colour. The negative inset of
    * half the width draws half the stroke outside the region. For example, width 4 gives
    * "-fx-border-width:4; -fx-border-insets:-2.000000;", and Locale.ROOT keeps the decimal point a
    * dot in every locale.
    */
   private void refreshStyle () {
      String style = "";

      if (this.borderWidth.getValue() >= 0) {
         style = String.format(Locale.ROOT, "-fx-border-width:%d; -fx-border-insets:-%f;", this.borderWidth.getValue(), this.borderWidth.getValue() / 2f);
      }
      if (this.borderColor != null) {
         style += String.format("-fx-border-color:%s;", this.borderColor);
      }
      this.border.setStyle(style);
   }

   @Override
   protected void layoutChildren () {
      super.layoutChildren();
      // Raises the border region after each layout so content added to the container later cannot
      // cover it.
      this.border.toFront();
   }

   @Override
   protected void onMouseEntered () {
      if (super.editMode) {
         super.onMouseEntered();
      }
      else {
         // A focused item keeps the highlight already set by the focus listener.
         if (!super.isFocused()) {
            this.showBorder((this.selectionColor != null) ? this.selectionColor : "red");
         }

         super.toFront();
      }
   }

   @Override
   protected void onMouseExited () {
      // Unlike the base class, this runs in every mode, so the preview hover highlight is also
      // removed.
      if (!super.isFocused()) {
         this.hideBorder();
      }
   }

   @Override
   protected void showBorder (String color) {
      String style = String.format("-fx-border-color:%s;", color);
      // Pushes the highlight outside the decorative border using integer division. For example,
      // width 5 gives -4 - 2 = -6.
      style += String.format("-fx-border-insets:%d;", -4 - (this.borderWidth.getValue() / 2));
      style += "-fx-border-style:solid;";
      style += "-fx-border-width:1;";
      super.setStyle(style);
   }

   @Override
   public XDragItem copyForSnapshot () {
      XBorderDragItem dragItem = new XBorderDragItem();

      dragItem.setSize(super.getSize());
      dragItem.setPosition(super.getPosition());
      dragItem.setBorderColor(this.getBorderColor());
      // The snapshot copy carries size, position, border colour and width, so the rendered border
      // matches.
      dragItem.setBorderWidth(this.getBorderWidth());

      return dragItem;
   }
}
