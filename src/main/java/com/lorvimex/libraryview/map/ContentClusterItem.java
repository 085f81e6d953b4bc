/*
 * Adapts a ContentPoi into an item the maps clustering library can place, by copying its fields
 * into a ContentEvent and caching the coordinates in lat and lng. getPosition builds a LatLng from
 * that cache, while setPosition overwrites only the cache and leaves the copied latitude and
 * longitude untouched.
 */
package com.lorvimex.libraryview.map;

import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class ContentClusterItem extends ContentEvent implements ClusterItem, Serializable {

    Double lat = null;
    Double lng = null;

    public ContentClusterItem(ContentPoi poi) {
        set_created_at(poi.get_created_at());
        set_description(poi.get_description());
        set_description_html(poi.get_description_html());
        set_description_text(poi.get_description_text());
        set_enabled(poi.is_enabled());
        set_id(poi.get_id());
        set_name(poi.get_name());
        set_position(poi.get_position());
        set_sort(poi.get_sort());
        set_subtype(poi.get_subtype());
        set_type(poi.get_type());
        set_updated_at(poi.get_updated_at());
        setCategories(poi.getCategories());
        setMedias(poi.getMedias());
        setPhone(poi.getPhone());
        setWebsite(poi.getWebsite());

        setAddress(poi.getAddress());
        setDistance(poi.getDistance());
        setLatitude(poi.getLatitude());
        setLongitude(poi.getLongitude());
        setShareUrl(poi.getShareUrl());
        setJsonString(poi.getJsonString());

        // Only non-null coordinates are cached; getPosition needs both set, because it unboxes
        // them into the LatLng constructor.
        if(getLatitude() != null)
            lat = getLatitude();
        if(getLongitude() != null)
            lng = getLongitude();

        // The event date is copied only when the source is actually a ContentEvent.
        if(poi instanceof ContentEvent)
            setDate(((ContentEvent) poi).getDate());
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public void setPosition(LatLng latLng){
        lat = latLng.latitude;
        lng = latLng.longitude;
    }

    @Override
    public String getTitle() {
        // Returns null, so the library gets no title or snippet for this item.
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

}
