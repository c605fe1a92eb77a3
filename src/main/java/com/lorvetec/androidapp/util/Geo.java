/*
 * Measures how far apart two map points are, in microdegrees.
 */
package com.lorvetec.androidapp.util;

import com.google.android.maps.GeoPoint;

public class Geo {
    public static float distance(GeoPoint p1, GeoPoint p2) {
        // Manhattan sum, not straight-line: offsets of 3000 and 4000 give 7000.
        return Math.abs(p1.getLatitudeE6() - p2.getLatitudeE6()) +
            Math.abs(p1.getLongitudeE6() - p2.getLongitudeE6());
    }
}
