/*
 * Keeps the coordinates as raw text and parses them only when asked.
 */
package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A LineString: "lon,lat[,alt]" tuples separated by white space.
 */
@Root(name = "LineString", strict = false)
public class LineString extends Geometry {

    /**
     * Required, so a LineString without coordinates fails the read.
     */
    @Element(name = "coordinates")
    private String coordinates;

    public Coordinates getCoordinates() {
        // Each call parses again and returns a new list.
        return new Coordinates(coordinates);
    }
}
