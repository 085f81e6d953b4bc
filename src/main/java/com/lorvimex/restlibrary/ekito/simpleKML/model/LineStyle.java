package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Line colour as KML writes it ("aabbggrr" hex) and width in pixels.
 */
@Root(name = "LineStyle", strict = false)
public class LineStyle {

    @Element(required = false)
    private String color;

    @Element(required = false)
    private Float width;

    public String getColor() {
        return color;
    }

    public Float getWidth() {
        return width;
    }
}
