/*
 * Copies the identifiers, signal strength and estimated distance of a detected AltBeacon Beacon
 * into a plain holder with public fields, and formats them as one readable line.
 */
package com.lorvimex.appandmapproximitylibrary.bean;

import org.altbeacon.beacon.Beacon;

public class PhysicalBeaconBean {

    public String uuid;
    public int major;
    public int minor;
    public int rssi;
    public double distance;

    /**
     * The second and third identifiers are turned into ints with toInt, while the first identifier
     * is kept as its string form.
     */
    public static PhysicalBeaconBean fromBeaconObject(Beacon beacon){

        PhysicalBeaconBean out = new PhysicalBeaconBean();
        out.uuid = beacon.getId1().toString();
        out.major = beacon.getId2().toInt();
        out.minor = beacon.getId3().toInt();
        out.rssi = beacon.getRssi();
        out.distance = beacon.getDistance();
        return out;
    }

    @Override
    public String toString() {
        // The distance is printed with the "mt" suffix, so it is read as metres.
        return String.format("UDID: %s Major: %d minor: %d rssi: %d distance: %f mt",uuid,major,minor,rssi,distance);
    }
}
