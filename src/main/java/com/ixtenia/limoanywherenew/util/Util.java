/*
 * Haversine distance on a sphere of radius 6371 km, converted to miles at 1.609344 km per mile.
 * Moving 0.1 degrees north at the same longitude gives about 11.12 km, or 6.91 miles.
 */
package com.ixtenia.limoanywherenew.util;

public class Util {
    public enum DistanceUnit {
        MILE, KM
    }

    /** Great-circle (haversine) distance between two points given in degrees. */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2, DistanceUnit unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(a));
        return unit == DistanceUnit.KM ? km : km / 1.609344;
    }
}
