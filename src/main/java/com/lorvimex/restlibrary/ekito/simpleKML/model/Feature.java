package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Element;

/**
 * Elements common to Document, Folder and Placemark.
 */
public abstract class Feature {

    @Element(required = false)
    private String name;

    @Element(required = false)
    private String styleUrl;

    public String getName() {
        return name;
    }

    /**
     * A local reference such as "#red".
     */
    public String getStyleUrl() {
        return styleUrl;
    }
}
