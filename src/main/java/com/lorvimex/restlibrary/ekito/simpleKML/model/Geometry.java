package com.lorvimex.restlibrary.ekito.simpleKML.model;

/**
 * Base of the geometries a Placemark holds (Point, LineString).
 */
public abstract class Geometry {
}
