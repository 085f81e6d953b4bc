package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Attribute;

/**
 * Base of the shared styles, found by their id attribute.
 */
public abstract class StyleSelector {

    @Attribute(required = false)
    private String id;

    public String getId() {
        return id;
    }
}
