/*
 * Point-of-interest content that adds nullable latitude, longitude and distance, plus an address,
 * to the base fields. The Cursor constructor leaves a number null when its column is SQL NULL, and
 * getContentValues leaves out null or NaN numbers, so unknown coordinates are not stored as
 * values. updateDistance builds a Location from the coordinates and measures to the last position
 * held by baseApp.
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.common.lorvimexSettings;

public class ContentPoi extends Content
{
    /**
     * Boxed so that null can stand for a value that is not known.
     */
    private Double latitude;
    private Double longitude;
    private Double distance;
    private String address;

    public ContentPoi()
    {
        super();
        latitude = null;
        longitude = null;
        distance = null;
    }

    /**
     * isNull is checked first because getDouble on a NULL column would still yield a number,
     * turning a missing coordinate into one that looks real.
     */
    public ContentPoi(Cursor cursor)
    {
        super(cursor);
        if (!cursor.isNull(cursor.getColumnIndex("latitude")))
        {
            setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("longitude")))
        {
            setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("distance")))
        {
            setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        }
        setAddress(cursor.getString(cursor.getColumnIndex("address")));
    }

    /**
     * A null coordinate is simply not set, leaving that axis at the new Location's initial value;
     * the provider name comes from lorvimexSettings.PACKAGE_NAME.
     */
    public Location getContentLocation()
    {
        Location location = new Location(lorvimexSettings.PACKAGE_NAME);
        if (latitude != null)
        {
            location.setLatitude(latitude);
        }
        if (longitude != null)
        {
            location.setLongitude(longitude);
        }
        return location;
    }

    /**
     * Stores the distance in meters from Location.distanceTo, or -1 when baseApp has no last
     * position, so callers can tell an unknown distance from a real one.
     */
    public void updateDistance()
    {
        Location contentLocation = getContentLocation();
        if (baseApp.getLastPosition() != null)
        {
            distance = Double.valueOf(contentLocation.distanceTo(baseApp.getLastPosition()));
        }
        else
        {
            distance = Double.valueOf(-1);
        }
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public Double getDistance()
    {
        return distance;
    }

    public void setDistance(Double distance)
    {
        this.distance = distance;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues entry = super.getContentValues();
        // Null and NaN values are skipped, which leaves that column out of the map altogether.
        if (getLatitude() != null && !getLatitude().isNaN())
        {
            entry.put("latitude", getLatitude());
        }
        if (getLongitude() != null && !getLongitude().isNaN())
        {
            entry.put("longitude", getLongitude());
        }
        if (getDistance() != null && !getDistance().isNaN())
        {
            entry.put("distance", getDistance());
        }
        entry.put("address", getAddress());
        return entry;
    }

    @Override
    public String toString()
    {
        return get_id() + "-" + get_name();
    }
}
