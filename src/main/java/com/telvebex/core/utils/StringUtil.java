/*
 * Null-tolerant string helpers with only static methods: blank checks, defaults, parsing with
 * fallbacks and bounds-checked substrings.
 */
package com.telvebex.core.utils;

public class StringUtil {

    private static String emptyStr = "";

    private StringUtil() {}
    /**
     * Check whether a string is empty
     */
    public static boolean isEmptyString(String str) {
        // A whitespace-only string counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Returns the empty string
     */
    public static String emptyString() {
        return emptyStr;
    }

    public static String notNullString(String orgString) {
        return notNullString(orgString, emptyString());
    }

    public static String notNullString(String orgString, String defaultString) {
        // A non-blank string is returned as it is, without trimming.
        return orgString == null || orgString.trim().length() == 0 ? defaultString : orgString;
    }

    public static int parseToInt(String orgString, int defaultVal) {
        int result = defaultVal;
        try {
            // Any failure, including null input, returns defaultVal.
            result = Integer.parseInt(orgString);
        }
        catch (Exception e) {}

        return result;
    }

    public static float parseToFloat(String orgString, float defaultVal) {
        float result = defaultVal;
        try {
            result = Float.parseFloat(orgString);
        }
        catch (Exception e) {}

        return result;
    }

    public static String safeSubString(String orgString, int startIndex) {
        return safeSubString(orgString, startIndex, -1);
    }

    /**
     * Blank input, or a start at or past the end, gives the empty string. A maxLength of 0 or
     * less, or a window running past the end, returns the whole tail. For example ("abcdef", 1, 3)
     * gives "bcd" and ("abc", 0, 5) gives "abc".
     */
    public static String safeSubString(String orgString, int startIndex, int maxLength) {

        if(isEmptyString(orgString)) {
            return emptyString();
        }

        if(startIndex >= orgString.length()) {
            return emptyString();
        }

        if(maxLength > 0 && (startIndex + maxLength) < orgString.length()) {
            return orgString.substring(startIndex, startIndex + maxLength);
        }
        else {
            return orgString.substring(startIndex);
        }
    }
}
