package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

/**
 * The kml root element and the one Feature it holds, usually a Document.
 */
@Root(name = "kml", strict = false)
public class Kml {

    @ElementUnion({
            @Element(name = "Document", type = Document.class),
            @Element(name = "Folder", type = Folder.class),
            @Element(name = "Placemark", type = Placemark.class)
    })
    private Feature feature;

    public Feature getFeature() {
        return feature;
    }
}
