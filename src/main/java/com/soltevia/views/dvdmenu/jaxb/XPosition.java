/*
 * Integer x and y coordinates stored as XML attributes; the no-arg constructor lets JAXB create
 * instances.
 */
package com.soltevia.views.dvdmenu.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

public class XPosition {

    public XPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public XPosition() {
    }

    @XmlAttribute
    public int x;

    @XmlAttribute
    public int y;
}
