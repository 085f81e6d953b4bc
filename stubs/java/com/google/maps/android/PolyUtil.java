// Stand-in for android-maps-utils' PolyUtil (built against Play services maps, not served here): decodes the
// encoded polyline format (each value a signed, zig-zag, 5-bit-chunked delta of 1e5 degrees, chars offset by 63).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil {

    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encodedPath.length()) {
            long[] value = new long[2];
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = encodedPath.charAt(index++) - 63;
                    result |= (long) (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            path.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return path;
    }
}
