package com.lorvimex.restlibrary.ekito.simpleKML;

import com.lorvimex.restlibrary.ekito.simpleKML.model.Kml;

import org.simpleframework.xml.core.Persister;

/**
 * Reads KML text into the model classes with Simple XML.
 */
public class Serializer {

    private final Persister persister = new Persister();

    /**
     * Elements the model does not map are skipped. Text that is not XML, or XML whose root holds
     * no Document, Folder or Placemark, throws.
     */
    public Kml read(String xml) throws Exception {
        return persister.read(Kml.class, xml, false);
    }
}
