/*
 * Provides the base node for every item placed on a DVD menu scene, with XML mapping for position
 * and size and interactive editing. Position is stored as the node's translation and size is
 * pinned through pref, min and max. Both are exposed as XPosition and XSize objects that are
 * flattened into the item's own XML element. In edit mode a mouse press records the start
 * translation and the scene anchor, and drags then move the item by the cursor delta. Arrow keys
 * nudge the item with a step that grows while a key is held. After each move the item is clamped
 * inside the parent's layout bounds. Focus changes and hover toggle an outline that subclasses may
 * restyle by overriding showBorder.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.views.dvdmenu.DragItemEvent;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.oxm.annotations.XmlClassExtractor;
import org.eclipse.persistence.oxm.annotations.XmlPath;

@XmlClassExtractor(XDragItemClassExtractor.class)
@XmlSeeAlso({XBorderDragItem.class,XNavDragItem.class, XGameDragItem.class, XTextDragItem.class})
public class XDragItem extends BorderPane {
   @XmlTransient
   protected StackPane container = new StackPane();

   @XmlTransient
   private double initX, initY;

   @XmlTransient
   private Point2D dragAnchor;

   @XmlTransient
   private int velocity = 1;

   @XmlTransient
   protected Boolean editMode = false;

   @XmlTransient
   public SimpleObjectProperty<XTheme> themeProperty = new SimpleObjectProperty<>();

   @XmlTransient
   public XTheme getTheme () {
      return this.themeProperty.getValue();
   }

   @XmlPath(value = ".")
   public void setPosition (XPosition value) {
      this.setTranslateX(value.x);
      this.setTranslateY(value.y);
   }

   @XmlPath(value = ".")
   public XPosition getPosition () {
      // Truncates the translation to whole pixels, so fractional translations are lost on each
      // read-and-write cycle.
      return new XPosition(((int) this.getTranslateX()), ((int) this.getTranslateY()));
   }

   @XmlPath(value = ".")
   public void setSize (XSize value) {
      // Pinning the pref, min and max sizes stops the parent from resizing the item. setWidth and
      // setHeight make getSize return the new size at once, before the next layout pass.
      this.setPrefSize(value.width, value.height);
      this.setMinSize(value.width, value.height);
      this.setMaxSize(value.width, value.height);
      this.setWidth(value.width);
      this.setHeight(value.height);
   }

   @XmlPath(value = ".")
   public XSize getSize () {
      return new XSize((int) this.getWidth(), (int) this.getHeight());
   }

   public XDragItem () {
      this.setCenter(container);

      this.setOnMousePressed(e -> {
         // Only edit mode arms dragging. ITEM_CLICKED is fired in every mode, and the press is
         // consumed so that parents do not handle it.
         if (editMode) {
            this.requestFocus();
            this.initX = this.getTranslateX();
            this.initY = this.getTranslateY();
            this.dragAnchor = new Point2D(e.getSceneX(), e.getSceneY());
         }
         fireEvent(new DragItemEvent(DragItemEvent.ITEM_CLICKED));
         e.consume();
      });

      this.setOnMouseDragged(e -> {
         if (editMode) {
            // Rien à faire sans événement ou sans point d'ancrage
            if (e == null || this.dragAnchor == null) {
               return;
            }
            // The delta is measured from the press anchor rather than from the previous event, so
            // rounding does not build up over a drag.
            double dragX = e.getSceneX() - this.dragAnchor.getX();
            double dragY = e.getSceneY() - this.dragAnchor.getY();

            // Calculate new position of the item
            Bounds bounds = this.getParent().getLayoutBounds();

            Point2D localEventPoint = this.getParent().sceneToLocal(e.getSceneX(), e.getSceneY());

            XPosition pos = this.getPosition();

            // Each axis follows the cursor only while the cursor lies strictly inside the parent
            // on that axis. If it leaves on one side, that axis stops, and checkPositionFromCursor
            // below snaps it to the edge.
            if (localEventPoint.getX() > 0 && localEventPoint.getX() < bounds.getWidth()) {
               pos.x = (int)(this.initX + dragX);
               this.setPosition(pos);
            }

            if (localEventPoint.getY() > 0 && localEventPoint.getY() < bounds.getHeight()) {
               pos.y = (int)(this.initY + dragY);
               this.setPosition(pos);
            }

            // The cursor clamp must run first. It can set x to the parent width, and checkPosition
            // then pulls the item back by its own size so it ends up fully inside.
            this.checkPositionFromCursor(localEventPoint);
            this.checkPosition();
         }
      });

      this.setOnMouseEntered(e -> this.onMouseEntered());
      this.setOnMouseExited(e -> this.onMouseExited());

      this.setOnKeyReleased(e -> {
         if (editMode){
            this.velocity = 1;
         }
      });

      this.setOnKeyPressed(e -> {
         if (editMode) {
            XPosition pos = this.getPosition();
            // Only arrow keys move the item. Other keys fall through to the clamp and consume.
            switch (e.getCode()) {
               case UP:
                  pos.y -= this.velocity;
                  this.setPosition(pos);
                  break;
               case DOWN:
                  pos.y += this.velocity;
                  this.setPosition(pos);
                  break;
               case LEFT:
                  pos.x -= this.velocity;
                  this.setPosition(pos);
                  break;
               case RIGHT:
                  pos.x += this.velocity;
                  this.setPosition(pos);
                  break;
               case DELETE:
               case BACK_SPACE:
                  // Returns before consuming, so the removal event is fired and the key event
                  // still propagates.
                  this.fireEvent(new DragItemEvent(DragItemEvent.ITEM_REMOVED));
                  return;
            }
            this.checkPosition();
            // Consumed, so the scene does not move the focus and the tab pane does not switch tabs.
            e.consume();
            // The compound assignment truncates to int: 1 becomes 2, then 3 (3.5 truncated), then
            // 4. The step therefore grows by one pixel per repeated press until release.
            this.velocity += 1.5f;
         }
      });

      // Field initialisers run before the constructor body, so the weak wrapper already exists
      // here. Only the weak wrapper is registered, while the strong listener is held in a field
      // for as long as the item lives.
      this.focusedProperty().addListener(this.weakFocusedChangedListener);
   }

   private ChangeListener<Boolean> focusedChangedListener = (ov, oldValue, newValue) -> {
      // In edit mode a focused item shows a red outline and an unfocused one shows none. Hover
      // code checks isFocused, so it does not override this outline.
      if (this.editMode) {
         if (newValue) {
            this.showBorder("red");
         }
         else {
            this.hideBorder();
         }
      }
   };

   private WeakChangeListener<Boolean> weakFocusedChangedListener = new WeakChangeListener(this.focusedChangedListener);

   protected void onMouseEntered () {
      if (this.editMode) {
         if (!this.isFocused()) {
            this.showBorder("lightgray");
         }
         // Raises the hovered item above its siblings so it can be grabbed even when it overlaps
         // others.
         this.toFront();
      }
   }

   protected void onMouseExited () {
      if (this.editMode) {
         if (!this.isFocused()) {
            this.hideBorder();
         }
      }
   }

   protected void setEditMode (boolean value) {
      this.editMode = value;
   }

   protected void showBorder (String color) {
      // Styles the item node itself and replaces any previous inline style. The inset of -4 draws
      // the one-pixel outline four pixels outside the item.
      String style = String.format("-fx-border-color:%s;", color);
      style += "-fx-border-style:solid;";
      style += "-fx-border-width:1;";
      style += "-fx-border-insets:-4;";
      this.setStyle(style);
   }

   protected void hideBorder () {
      // Replaces the whole inline style, so any other inline CSS set on the item node is also
      // cleared.
      this.setStyle("-fx-border-style:none;");
   }

   private void checkPositionFromCursor (Point2D point) {
      // Snaps the item to the edge the cursor has crossed. For example, with a parent 720 wide and
      // the cursor at x = 800, x becomes 720.
      Bounds sceneBounds = this.getParent().getLayoutBounds();
      XPosition pos = this.getPosition();

      if (point.getX() < 0) {
         pos.x = 0;
      }
      if (point.getX() > sceneBounds.getWidth()) {
         pos.x = (int)(sceneBounds.getWidth() );
      }
      if (point.getY() < 0) {
         pos.y = 0;
      }
      if (point.getY() > sceneBounds.getHeight()) {
         pos.y = (int)(sceneBounds.getHeight());
      }
      this.setPosition(pos);
   }

   private void checkPosition () {
      // Keeps the whole item inside the parent. For example, with a parent 720 wide, an item 100
      // wide and x = 650, x becomes 620. With a negative x, x becomes 0, but if the item is wider
      // than the parent, the right-edge rule then makes x negative again.
      Bounds sceneBounds = this.getParent().getLayoutBounds();
      XPosition pos = this.getPosition();
      XSize size = this.getSize();

      if (pos.x < 0) {
         pos.x = 0;
      }
      if ((pos.x + this.getSize().width) > sceneBounds.getWidth()) {
         pos.x = (int)(sceneBounds.getWidth() - size.width);
      }
      if (pos.y < 0) {
         pos.y = 0;
      }
      if ((pos.y + size.height) > sceneBounds.getHeight()) {
         pos.y = (int)(sceneBounds.getHeight() - size.height);
      }
      this.setPosition(pos);
   }

   public XDragItem copyForSnapshot () {
      // The copy has the same size and position but a default state: edit mode is off and no theme
      // is set.
      XDragItem dragItem = new XDragItem();

      dragItem.setSize(this.getSize());
      dragItem.setPosition(this.getPosition());

      return dragItem;
   }
}
