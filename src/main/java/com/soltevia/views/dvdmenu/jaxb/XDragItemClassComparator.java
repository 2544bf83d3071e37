/*
 * Orders menu items by kind: navigation items first, then game items, then text items. Among
 * navigation items the order is next, previous, back. Game items are ordered by ascending index,
 * and any two text items compare as equal.
 */
package com.soltevia.views.dvdmenu.jaxb;

import java.util.Comparator;
import java.util.Objects;

public class XDragItemClassComparator implements Comparator<XDragItem> {
   /*
    XNavDragItem ajoutés avant XGameDragItem
    XGameDragItem ajoutés après XNavDragItem et avant XTextDragItem
    XTextDragItem ajoutés après XGameDragItem
    */

   @Override
   public int compare (XDragItem item1, XDragItem item2) {
      if (item1 instanceof XNavDragItem && item2 instanceof XNavDragItem) {
         XNavDragItem navItem1 = (XNavDragItem) item1;
         XNavDragItem navItem2 = (XNavDragItem) item2;

         // Each pair of navigation kinds is tested explicitly, so two items whose kind matches
         // none of these predicates fall through to the default at the end.
         if (navItem1.isNext() && navItem2.isNext()) {
            return 0;
         }
         if (navItem1.isNext() && navItem2.isPrevious()) {
            return -1;
         }
         if (navItem1.isNext() && navItem2.isBack()) {
            return -1;
         }

         if (navItem1.isPrevious() && navItem2.isPrevious()) {
            return 0;
         }
         if (navItem1.isPrevious() && navItem2.isNext()) {
            return 1;
         }
         if (navItem1.isPrevious() && navItem2.isBack()) {
            return -1;
         }

         if (navItem1.isBack() && navItem2.isBack()) {
            return 0;
         }
         if (navItem1.isBack() && navItem2.isNext()) {
            return 1;
         }
         if (navItem1.isBack() && navItem2.isPrevious()) {
            return 1;
         }
      }

      if (item1 instanceof XNavDragItem && item2 instanceof XGameDragItem) {
         return -1;
      }
      if (item1 instanceof XNavDragItem && item2 instanceof XTextDragItem) {
         return -1;
      }

      if (item1 instanceof XGameDragItem && item2 instanceof XGameDragItem) {
         XGameDragItem gameItem1 = (XGameDragItem) item1;
         XGameDragItem gameItem2 = (XGameDragItem) item2;

         // Equal indices, including two null indices, return 0 before intValue is read.
         if (Objects.equals(gameItem1.getIndex(), gameItem2.getIndex())) {
            return 0;
         }
         if (gameItem1.getIndex().intValue() < gameItem2.getIndex().intValue()) {
            return -1;
         }
         if (gameItem1.getIndex().intValue() > gameItem2.getIndex().intValue()) {
            return 1;
         }
      }

      if (item1 instanceof XGameDragItem && item2 instanceof XNavDragItem) {
         return 1;
      }
      if (item1 instanceof XGameDragItem && item2 instanceof XTextDragItem) {
         return -1;
      }

      if (item1 instanceof XTextDragItem && item2 instanceof XTextDragItem) {
         return 0;
      }
      if (item1 instanceof XTextDragItem && item2 instanceof XGameDragItem) {
         return 1;
      }
      if (item1 instanceof XTextDragItem && item2 instanceof XNavDragItem) {
         return 1;
      }

      // Any pair not handled above returns 1, including items of other classes such as plain
      // XDragItem or XBorderDragItem.
      return 1;
   }
}
