/*
 * Tells EclipseLink MOXy which item subclass to build for each unmarshalled XML element, judging
 * only by the element's attributes. The tests run in a fixed order: navigation, then game, then
 * text. An element that fits more than one kind therefore gets the first match. If no test
 * matches, the result is null.
 */
package com.soltevia.views.dvdmenu.jaxb;

import org.eclipse.persistence.descriptors.ClassExtractor;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

public class XDragItemClassExtractor extends ClassExtractor
{
   /**
    * Every named attribute must be present. With no names given, the result is true.
    */
   private boolean hasAll (Record record, String... properties) {
      for (String property : properties) {
         if (record.get(property) == null) {
            return false;
         }
      }
      return true;
   }

   private boolean isNav (Record record) {
      // A navigation item needs both a value and an image file, and the value must be next,
      // previous or back.
      if (this.hasAll(record, "@value", "@imageFile")) {
         if (record.get("@value").equals(XNavDragItem.XNavDragItemValue.next.toString())
             || record.get("@value").equals(XNavDragItem.XNavDragItemValue.previous.toString())
             || record.get("@value").equals(XNavDragItem.XNavDragItemValue.back.toString())) {
            return true;
         }
      }
      return false;
   }

   private boolean isText (Record record) {
      // A text item needs a value and a textAlign of left, center or right.
      if (this.hasAll(record, "@value", "@textAlign")) {
         if (record.get("@textAlign").equals(XTextDragItem.XTextDragItemAlign.left.toString())
             || record.get("@textAlign").equals(XTextDragItem.XTextDragItemAlign.center.toString())
             || record.get("@textAlign").equals(XTextDragItem.XTextDragItemAlign.right.toString())) {
            return true;
         }
      }
      return false;
   }

   private boolean isGame (Record record) {
      // A game item is recognised by its type alone, which must be banner or frontcover.
      if (this.hasAll(record, "@type")) {
         if (record.get("@type").equals(XGameDragItem.XGameDragItemType.banner.toString())
             || record.get("@type").equals(XGameDragItem.XGameDragItemType.frontcover.toString())) {
            return true;
         }
      }
      return false;
   }

   @Override
   public Class<?> extractClassFromRow (Record record,
                                        Session session) {
      if (this.isNav(record)) {
         return XNavDragItem.class;
      }
      if (this.isGame(record)) {
         return XGameDragItem.class;
      }
      if (this.isText(record)) {
         return XTextDragItem.class;
      }
      return null;
   }
}
