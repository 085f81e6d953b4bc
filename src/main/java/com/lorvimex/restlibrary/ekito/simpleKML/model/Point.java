/*
 * Keeps the raw text and parses a new Coordinate on each getter call.
 */
package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Point: one "lon,lat[,alt]" tuple.
 */
@Root(name = "Point", strict = false)
public class Point extends Geometry {

    /**
     * Required, so a Point without coordinates fails the read.
     */
    @Element(name = "coordinates")
    private String coordinates;

    public Coordinate getCoordinates() {
        return new Coordinate(coordinates);
    }
}
