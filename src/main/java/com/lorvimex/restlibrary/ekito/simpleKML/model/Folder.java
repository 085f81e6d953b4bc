/*
 * Maps a KML Folder element through Simple XML annotations; strict=false lets children that are
 * not mapped pass without error.
 */
package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A Folder: its Placemarks and nested Folders in file order.
 */
@Root(name = "Folder", strict = false)
public class Folder extends Feature {

    /**
     * The union picks the class by tag and puts both kinds in one Feature list, so folders nest to
     * any depth.
     */
    @ElementListUnion({
            @ElementList(entry = "Placemark", inline = true, type = Placemark.class, required = false),
            @ElementList(entry = "Folder", inline = true, type = Folder.class, required = false)
    })
    private List<Feature> featureList = new ArrayList<Feature>();

    public List<Feature> getFeatureList() {
        return featureList;
    }
}
