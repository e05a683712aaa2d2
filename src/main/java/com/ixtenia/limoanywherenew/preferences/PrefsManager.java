/*
 * Static readers over the default SharedPreferences, fetched anew on each call, so a changed
 * setting is seen at the next read. Missing keys fall back to fixed defaults: all three SOAP
 * lookups on, PPM off, checking SOAP rates first on, and miles rather than km.
 */
package com.ixtenia.limoanywherenew.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsManager {
    private static SharedPreferences prefs(Context context) { return PreferenceManager.getDefaultSharedPreferences(context); }
    public static boolean isGetRatesByCityAndZipEnabled(Context context) { return prefs(context).getBoolean("get_rates_by_city_and_zip_enabled", true); }
    public static boolean isGetRatesByCityEnabled(Context context) { return prefs(context).getBoolean("get_rates_by_city_enabled", true); }
    public static boolean isGetRatesByZipEnabled(Context context) { return prefs(context).getBoolean("get_rates_by_zip_enabled", true); }
    /**
     * The base address for Distance Matrix requests; the test launcher points it at the local
     * stub.
     */
    public static String getMapsUrl(Context context) { return prefs(context).getString("maps_url", "http://maps.googleapis.com"); }

    /** Pricing by distance rules. Numbers are stored as strings. */
    public static class PPMConfig {
        public static boolean isPpmEnabled(Context context) { return prefs(context).getBoolean("ppm_enabled", false); }
        public static boolean isCheckLAFirstEnabled(Context context) { return prefs(context).getBoolean("check_la_first_enabled", true); }
        public static boolean isBasedOnKmEnabled(Context context) { return prefs(context).getBoolean("based_on_km_enabled", false); }
        /**
         * Stored as a string and parsed with Long.parseLong, so "500.5" or any non-number throws
         * NumberFormatException. A missing value reads as 0.
         */
        public static long getMaxAllowedPrice(Context context) { return Long.parseLong(prefs(context).getString("max_allowed_price", "0")); }
        /**
         * The tests show SOAP totals below this value dropped from the results; the default of 0
         * drops none that are zero or more.
         */
        public static double getIgnoreLaPriceLessThan(Context context) { return Double.parseDouble(prefs(context).getString("ignore_la_price_less_than", "0")); }
        public static double getRadiusForPPM(Context context) { return Double.parseDouble(prefs(context).getString("radius_for_ppm", "0")); }
        /**
         * Both center coordinates stay strings and are null when unset. The tests show PPM pricing
         * going unused without them.
         */
        public static String getCenterLocationLat(Context context) { return prefs(context).getString("center_location_lat", null); }
        public static String getCenterLocationLng(Context context) { return prefs(context).getString("center_location_lng", null); }
    }
}
