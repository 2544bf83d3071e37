/*
 * Integer width and height stored as XML attributes; the no-arg constructor lets JAXB create
 * instances.
 */
package com.soltevia.views.dvdmenu.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

public class XSize {

    public XSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public XSize() {
    }

    @XmlAttribute
    public int width;

    @XmlAttribute
    public int height;
}
