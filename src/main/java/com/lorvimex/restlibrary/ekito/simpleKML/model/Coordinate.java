/*
 * Splits one tuple when constructed and keeps its first two numbers for the getters.
 */
package com.lorvimex.restlibrary.ekito.simpleKML.model;

/**
 * One KML tuple "lon,lat[,alt]"; the altitude is not kept.
 */
public class Coordinate {

    private Double longitude;
    private Double latitude;

    public Coordinate(String tuple) {
        // Fewer than two parts, or a part that is not a number, throws here.
        String[] parts = tuple.trim().split(",");
        longitude = Double.valueOf(parts[0]);
        latitude = Double.valueOf(parts[1]);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
