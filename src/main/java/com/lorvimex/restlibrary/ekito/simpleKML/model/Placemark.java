/*
 * Maps a KML Placemark through Simple XML, gathering its geometry children into one list whose
 * items readers tell apart by type.
 */
package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A Placemark and its Point and LineString geometries.
 */
@Root(name = "Placemark", strict = false)
public class Placemark extends Feature {

    /**
     * Point and LineString entries may mix and repeat; other geometry tags are skipped under
     * strict=false.
     */
    @ElementListUnion({
            @ElementList(entry = "Point", inline = true, type = Point.class, required = false),
            @ElementList(entry = "LineString", inline = true, type = LineString.class, required = false)
    })
    private List<Geometry> geometryList = new ArrayList<Geometry>();

    public List<Geometry> getGeometryList() {
        return geometryList;
    }
}
