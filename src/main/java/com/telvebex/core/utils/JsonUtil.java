/*
 * Null-tolerant readers over org.json: each getter wraps the matching JSONObject accessor and
 * catches every exception. A missing key, a value of the wrong type or a null object therefore
 * yields the fallback instead of throwing.
 */
package com.telvebex.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static String  getString(JSONObject jObject, String valName) {
        // The fallback here is the empty string.
        String result = StringUtil.emptyString();

        try {
            result = jObject.getString(valName);
        }
        catch (Exception ex) {}

        return result;
    }

    public static boolean getBoolean(JSONObject jObject, String valName, boolean defaultVal) {
        boolean result = defaultVal;

        try {
            result = jObject.getBoolean(valName);
        }
        catch (Exception ex) {}

        return result;
    }

    public static double getDouble(JSONObject jObject, String valName, double defaultVal) {
        double result = defaultVal;
        try {
            result = jObject.getDouble(valName);
        }
        catch (Exception e) {}
        return result;
    }

    public static int getInt(JSONObject jObject, String valName, int defaultVal) {
        int result = defaultVal;
        try {
            result = jObject.getInt(valName);
        }
        catch (Exception e) {}
        return result;
    }

    public static JSONArray getJSONArray(JSONObject jObject, String valName) {
        // The fallback for both container getters is null, so callers must check the result before
        // use.
        JSONArray result = null;
        try {
            result = jObject.getJSONArray(valName);
        }
        catch (Exception e) {}
        return result;
    }

    public static JSONObject getJSONObject(JSONObject jObject, String valName) {
        JSONObject result = null;
        try {
            result = jObject.getJSONObject(valName);
        }
        catch (Exception e) {}

        return result;
    }
}
