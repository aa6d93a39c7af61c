/*
 * Reads values from org.json objects without throwing: each getter catches the failure and returns
 * a caller-supplied default, null, or the empty string. The two list builders fetch a named array
 * through getJSONArray and pass each object element to a caller callback, collecting the results
 * in array order.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvebex.model.system.FuncWith;

public class JsonUtil {
    public static boolean getBoolean(JSONObject jsonObject, String name,
                                     boolean defaultBool) {
        try {
            // Besides JSON booleans, org.json also accepts the strings "true" and "false" here;
            // anything else, or a missing key, gives defaultBool.
            return jsonObject.getBoolean(name);
        } catch (Exception e) {
            return defaultBool;
        }

    }

    public static Date getDate(JSONObject jsonObject, String name,
                               Date defaultDate) {
        try {
            // Parsing the text is left to DateUtils with the same default; only a missing key is
            // handled here.
            return DateUtils.convertToDate(jsonObject.getString(name),
                    defaultDate);
        } catch (JSONException e) {
            return defaultDate;
        }
    }
    public static Date getDate2(JSONObject jsonObject, String name,
                                Date defaultDate) {
        try {
            return DateUtils.convertToDate2(jsonObject.getString(name),
                    defaultDate);
        } catch (JSONException e) {
            return defaultDate;
        }
    }
    public static double getDouble(JSONObject jsonObject, String name,
                                   double defaultDbl) {
        try {
            return jsonObject.getDouble(name);
        } catch (Exception e) {
            return defaultDbl;
        }

    }

    public static int getInt(JSONObject jsonObject, String name, int defaultInt) {
        try {
            // A missing key, or a value org.json cannot coerce to a number, returns defaultInt.
            return jsonObject.getInt(name);
        } catch (Exception e) {
            return defaultInt;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getJSONArray(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getJSONObject(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key, a null value, or the text "null" in any letter case all become the empty
     * string, so callers never receive null.
     */
    public static String getString(JSONObject jsonObject, String name) {
        try {
            String value = jsonObject.getString(name);
            if (value == null) {
                return StringUtils.emptyString();
            } else if ("null".equalsIgnoreCase(value)) {
                return StringUtils.emptyString();
            } else {
                return value;
            }
        } catch (Exception e) {
            return StringUtils.emptyString();
        }
    }

    /**
     * A missing or non-array field gives an empty list. Each element must be a JSON object; any
     * other kind makes the cast throw ClassCastException, which is not caught. Whatever onParse
     * returns, null included, is appended in array order.
     */
    public static <T> ArrayList<T> parseToArrayList(JSONObject jsonObject,
                                                    String arrayName, FuncWith<JSONObject, T> onParse) {
        JSONArray jsonList = getJSONArray(jsonObject, arrayName);
        ArrayList<T> resultList = new ArrayList<T>();
        if (jsonList != null) {
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jb = (JSONObject) jsonList.opt(i);
                if (jb != null) {
                    resultList.add(onParse.doFunc(jb));
                }
            }
        }
        return resultList;
    }

    /**
     * Behaves like parseToArrayList but declares the result as List.
     */
    public static <T> List<T> parseToList(JSONObject jsonObject,
                                          String arrayName, FuncWith<JSONObject, T> onParse) {
        JSONArray jsonList = getJSONArray(jsonObject, arrayName);
        List<T> resultList = new ArrayList<T>();
        if (jsonList != null) {
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jb = (JSONObject) jsonList.opt(i);
                if (jb != null) {
                    resultList.add(onParse.doFunc(jb));
                }
            }
        }
        return resultList;
    }

}
