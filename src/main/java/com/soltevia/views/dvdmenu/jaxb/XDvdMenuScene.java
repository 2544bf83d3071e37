/*
 * Shows one page of the selected games on a DVD menu scene. setMenuIndex computes the number of
 * pages from the count of indexed game slots. It then shows or hides navigation, game and text
 * items, and fills game images and text for the games on that page. Outside edit mode, previous
 * and next are hidden at the first and last page. The snapshot methods render a page off a copy of
 * the scene, which is briefly attached to the main view so it is styled and laid out before the
 * snapshot is taken.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.SolteVia;
import com.soltevia.utils.XUtils;
import com.soltevia.vo.Game;

import java.util.List;

import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import javax.xml.bind.annotation.XmlTransient;

public class XDvdMenuScene extends XScene {
   @XmlTransient
   private int menuIndex = -1;

   @XmlTransient
   public void setMenuIndex (int value) {
      // The public setter always uses the games currently selected in the application store.
      this.setMenuIndex(value, SolteVia.getApp().getStore().getSelectedGames());
   }

   @XmlTransient
   public int getMenuIndex () {
      return this.menuIndex;
   }

   public XDvdMenuScene (XTheme theme) {
      super(theme);
   }

   public XDvdMenuScene () {
      super();
   }

   private void setMenuIndex (int menuIndex,
                              List<Game> selectedGames) {
      // Negative indices leave the scene untouched.
      if (menuIndex >= 0) {
         int numberOfGameSelected = selectedGames.size();
         int numberOfGamePerMenu = this.gameCount();
         // Ceiling division gives the page count. For example, 7 games with 3 slots gives (7 + 2)
         // / 3 = 3 pages, and a scene with no slots counts as one page.
         int numberOfMenu = (numberOfGamePerMenu == 0) ? 1 : (numberOfGameSelected + numberOfGamePerMenu - 1) / numberOfGamePerMenu;
         this.menuIndex = menuIndex;

         this.getChildren().stream().forEach(node -> {
            if (node instanceof XDragItem) {
               // Every drag item is shown first and then hidden again by the cases below, so state
               // left from a previous page never remains.
               node.setVisible(true);

               if (node instanceof XNavDragItem) {
                  if (!super.editMode) {
                     XNavDragItem item = (XNavDragItem) node;

                     if ((item.isPrevious() && menuIndex <= 0)
                         || (item.isNext() && menuIndex >= numberOfMenu - 1)) {
                        node.setVisible(false);
                     }
                  }
               }
               else if (node instanceof XGameDragItem) {
                  XGameDragItem item = (XGameDragItem) node;
                  int gameIndex = (item.getIndex() != null) ? item.getIndex() : 0;
                  // Maps a slot to a game in the whole selection. For example, on page 2 with 3
                  // slots per page, slot index 1 shows game 3 * 2 + 1 = 7.
                  int itemIndex = (numberOfGamePerMenu * menuIndex) + gameIndex;

                  if (super.editMode || (numberOfGameSelected != 0 && itemIndex < numberOfGameSelected)) {
                     // In edit mode every slot is shown and -1 is passed as the game index for the
                     // image lookup. Outside edit mode, slots past the last selected game are
                     // hidden.
                     int imageIndex = (super.editMode) ? -1 : itemIndex;
                     Image image = new Image(XUtils.getGameImageStreamForGame(selectedGames, imageIndex, item.getType()));

                     item.refreshImage(image, true);
                  }
                  else {
                     item.setVisible(false);
                  }
               }
               else if (node instanceof XTextDragItem && !super.editMode) {
                  XTextDragItem item = (XTextDragItem) node;
                  int gameIndex = (item.getIndex() != null) ? item.getIndex() : 0;
                  int itemIndex = (numberOfGamePerMenu * menuIndex) + gameIndex;

                  if (numberOfGameSelected != 0 && itemIndex < numberOfGameSelected) {
                     item.setText(XUtils.getGameInfoForXTextDragItem(selectedGames, itemIndex, item.getValue()));
                  }
                  else {
                     item.setVisible(false);
                  }
               }
            }
         });
      }
   }

   public void previousMenu () {
      // Does nothing on the first page.
      if (this.menuIndex > 0) {
         this.setMenuIndex(this.menuIndex - 1);
      }
   }

   public void nextMenu () {
      this.setMenuIndex(this.menuIndex + 1);
   }

   public int gameCount () {
      // Counts game slots, which is the number of games shown per menu. A game item without an
      // index is a plain image, not a slot.
      return this.getChildren().stream().filter(node -> node instanceof XGameDragItem && ((XGameDragItem) node).getIndex() != null)
                                        .map(item -> 1)
                                        .reduce(0, Integer::sum);
   }

   public Image getSnapShotForMenuIndex (int menuIndex, List<Game> selectedGames) {
      // Works on a copy from copyForSnapshot, so this scene's own page and item visibility are not
      // touched by rendering another page.
      XDvdMenuScene scene = this.copyForSnapshot();

      scene.setMenuIndex(menuIndex, selectedGames);

      // The copy is added at index 0, behind the other children, so it is styled and laid out for
      // the snapshot. It is removed right after, and the transparent fill keeps areas the scene
      // does not paint empty.
      SolteVia.getApp().getMainView().getChildren().add(0, scene);

      SnapshotParameters params = new SnapshotParameters();
      params.setFill(Color.TRANSPARENT);

      WritableImage snapshot = scene.snapshot(params, null);

      SolteVia.getApp().getMainView().getChildren().remove(scene);

      return snapshot;
   }

   public Image getSnapShot () {
      return this.getSnapShotForMenuIndex(this.menuIndex, SolteVia.getApp().getStore().getSelectedGames());
   }
}
