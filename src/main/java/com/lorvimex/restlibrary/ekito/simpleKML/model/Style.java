/*
 * Binds a KML Style element through Simple XML, non-strict, so only an optional LineStyle child is
 * kept; the id attribute comes from StyleSelector.
 */
package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Style; only its LineStyle is read.
 */
@Root(name = "Style", strict = false)
public class Style extends StyleSelector {

    @Element(name = "LineStyle", required = false)
    private LineStyle lineStyle;

    public LineStyle getLineStyle() {
        return lineStyle;
    }
}
