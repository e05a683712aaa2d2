/*
 * Null-tolerant JSON readers, so chained calls like getString(getObject(json, "a"), "b") give null
 * instead of throwing when a level is missing.
 */
package com.ixtenia.limoanywherenew.util;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lookups that give null when the object or the name is missing. */
public class JsonUtil {
    /**
     * isNull is true both for a missing name and for JSON null. Other values come back as strings,
     * with a number in its string form.
     */
    public static String getString(JSONObject json, String name) { return json == null || json.isNull(name) ? null : json.optString(name); }
    public static JSONArray getArray(JSONObject json, String name) { return json == null ? null : json.optJSONArray(name); }
    public static JSONObject getObject(JSONObject json, String name) { return json == null ? null : json.optJSONObject(name); }
}
