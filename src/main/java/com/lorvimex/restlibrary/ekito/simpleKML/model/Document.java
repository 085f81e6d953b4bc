package com.lorvimex.restlibrary.ekito.simpleKML.model;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A Document: its Placemarks and Folders in file order, and its shared Styles.
 */
@Root(name = "Document", strict = false)
public class Document extends Feature {

    @ElementListUnion({
            @ElementList(entry = "Placemark", inline = true, type = Placemark.class, required = false),
            @ElementList(entry = "Folder", inline = true, type = Folder.class, required = false)
    })
    private List<Feature> featureList = new ArrayList<Feature>();

    // null when the Document has no Style.
    @ElementList(entry = "Style", inline = true, type = Style.class, required = false)
    private List<StyleSelector> styleSelector;

    public List<Feature> getFeatureList() {
        return featureList;
    }

    public List<StyleSelector> getStyleSelector() {
        return styleSelector;
    }
}
