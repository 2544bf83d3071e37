/*
 * Fills a game details scene for one selected game. Each game item loads the game's image of its
 * own type, and outside edit mode each text item shows the game's information. In edit mode the
 * image lookup receives -1 instead of the game's index, and text items are left as they are.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.SolteVia;
import com.soltevia.utils.XUtils;
import com.soltevia.vo.Game;

import java.util.List;

import javafx.scene.image.Image;

public class XGameDetailsScene extends XScene  {
   public XGameDetailsScene (XTheme theme) {
      super(theme);
   }

   public XGameDetailsScene () {
      super();
   }

   private void setGameIndex (int gameIndex, List<Game> selectedGames) {
      // Negative indices leave the scene as it is. Every drag item is made visible before it is
      // filled.
      if (gameIndex >= 0) {
         this.getChildren().stream().forEach(node -> {
            if (node instanceof XDragItem) {
               node.setVisible(true);

               if (node instanceof XGameDragItem) {
                  XGameDragItem item = (XGameDragItem) node;

                  int imageIndex = (super.editMode) ? -1 : gameIndex;
                  Image image = new Image(XUtils.getGameImageStreamForGame(selectedGames, imageIndex, item.getType()));

                  item.refreshImage(image, true);
               }
               else if (node instanceof XTextDragItem && !super.editMode) {
                  XTextDragItem item = (XTextDragItem) node;

                  item.setText(XUtils.getGameInfoForXTextDragItem(selectedGames, gameIndex, item.getValue()));
               }
            }
         });
      }
   }

   public void setGameIndex (int value) {
      // For -1 a null list is passed, but the private method returns at once for negative indices,
      // so the list is never read.
      this.setGameIndex(value, (value != -1) ? SolteVia.getApp().getStore().getSelectedGames() : null);
   }
}
