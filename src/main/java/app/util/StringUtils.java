/*
 * Null-tolerant string helpers covering blank checks and defaults, and number parsing that falls
 * back to a default. They also cover bounded substrings, separator insertion every n characters,
 * and stripping a single prefix or suffix. Fen-to-yuan formatting moves the decimal point within
 * the digit string rather than doing arithmetic. Several helpers route empty and blank cases
 * through isNullOrTrimEmpty and emptyString.
 */
package app.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * character related helper functions
 */
public abstract class StringUtils {

    /**
     * check string null or blank
     */
    public static boolean isNullOrTrimEmpty(String s) {
        if (s == null) {
            return true;
        } else {
            // trim removes leading and trailing characters up to and including space, so "  \t"
            // counts as blank.
            return s.trim().isEmpty();
        }
    }

    /**
     * get empty string
     */
    public static String emptyString() {
        return "";
    }

    /**
     * convert null or blank string to empty string
     */
    public static String notNullString(String s) {
        return notNullString(s, emptyString());
    }

    /**
     * convert null or blank string to default value
     */
    public static String notNullString(String s, String def) {
        if (s == null) {
            return def;
        }

        String temp = s.trim();
        // A non-blank value is returned untrimmed, so " a " stays " a "; only null or
        // whitespace-only input gets the default.
        return (temp.isEmpty()) ? def : s;
    }

    /**
     * parse string to int
     */
    public static int parseToInt(String str, int def) {
        // Integer.parseInt does not trim, so " 5" falls back to def; null also falls back.
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * parse string to float
     */
    public static float parseToFloat(String str, float def) {
        // Catching Exception also covers null, for which parseFloat throws NullPointerException
        // rather than NumberFormatException; surrounding whitespace is accepted here, unlike in
        // parseToInt.
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * parse string to double
     */
    public static double parseToDouble(String str, double def) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * safe substring
     */
    public static String safeSubString(String str, int startIndex) {
        return safeSubString(str, startIndex, -1);
    }

    /**
     * safe substring
     */
    public static String safeSubString(String str, int startIndex, int maxCount) {
        // Blank input yields "", a negative maxCount means "to the end", and a negative startIndex
        // reaches substring and throws.
        if (isNullOrTrimEmpty(str)) {
            return emptyString();
        }
        if (maxCount == 0) {
            return emptyString();
        }
        if (startIndex >= str.length()) {
            return emptyString();
        }
        // Example: ("abcdef", 1, 3) gives "bcd"; ("abcdef", 4, 3) runs past the length and takes
        // the else branch, giving "ef".
        if (maxCount > 0 && startIndex + maxCount < str.length()) {
            return str.substring(startIndex, startIndex + maxCount);
        } else {
            return str.substring(startIndex);
        }
    }

    /**
     * safe trim last char
     */
    public static String safeTrimLastChar(String str) {
        // str must be non-null; "abc" gives "ab", and a single character gives "" because maxCount
        // becomes 0.
        return safeSubString(str, 0, str.length() - 1);
    }

    /**
     * insert char in string
     */
    public static String splitStringWith(String str, int count, char ch, boolean sequence) {
        if (str == null) {
            return str;
        }
        if (count < 1) {
            return str;
        }
        // Inserts ch after every count characters, grouping from the start when sequence is true
        // and from the end otherwise; strings no longer than count come back unchanged.
        char[] sourceChars = str.toCharArray();
        if (count >= sourceChars.length) {
            return str;
        }
        int numberOfCh = sourceChars.length / count;
        if (numberOfCh < 1) {
            return str;
        }
        // One extra slot per full group; e.g. "1234567" with count 3 gets 2 slots and length 9,
        // and grouping from the end gives "1,234,567".
        int destLength = numberOfCh + sourceChars.length;
        char[] destChars = new char[destLength];
        if (sequence) {
            int i = 0;
            int j = count;
            for (int k = 0; k < destLength; k++) {
                if (j > 0) {
                    destChars[k] = sourceChars[i];
                    j--;
                    i++;
                } else {
                    destChars[k] = ch;
                    j = count;
                }
            }
            // When the length is an exact multiple of count, the last slot holds a separator with
            // nothing after it, which this removes; quoting keeps characters like '.' literal in
            // the regex.
            return new String(destChars).replaceAll(Pattern.quote(String.valueOf(ch)) + "$", "");
        } else {
            int i = sourceChars.length - 1;
            int j = count;
            for (int k = destLength - 1; k >= 0; k--) {
                if (j > 0) {
                    destChars[k] = sourceChars[i];
                    j--;
                    i--;
                } else {
                    destChars[k] = ch;
                    j = count;
                }
            }
            // Mirror case: "123456789" fills backward to ",123,456,789" and the leading separator
            // is stripped.
            return new String(destChars).replaceAll("^" + Pattern.quote(String.valueOf(ch)), "");
        }
    }

    /**
     * substring from end
     */
    public static String substringFromEnd(String str, String delim, String defaultStr) {
        // Returns the text after the first occurrence of delim, e.g. ("a=b=c", "=", d) gives
        // "b=c".
        int index = str.indexOf(delim);
        if (index == -1) {
            return defaultStr;
        }
        return str.substring(index + delim.length());
    }

    /**
     * substring from start
     */
    public static String substringFromStart(String str, String delim, String defaultStr) {
        // Returns from the first occurrence of delim inclusive, e.g. ("a=b", "=", d) gives "=b".
        int index = str.indexOf(delim);
        if (index == -1) {
            return defaultStr;
        }
        return str.substring(index);
    }

    /**
     * trim start
     */
    public static String trimStart(String sourceStr, String trim) {
        // The prefix match is case-sensitive and removes one copy only: ("aab", "a") gives "ab".
        if (!sourceStr.startsWith(trim)) {
            return sourceStr;
        }
        //check has
        int index = sourceStr.toLowerCase().indexOf(trim.toLowerCase());
        if (index != -1) {
            return sourceStr.substring(index + trim.length());
        }
        return sourceStr;
    }

    /**
     * trim end
     */
    public static String trimEnd(String sourceStr, String trim) {
        // Likewise only one matching suffix copy is removed, e.g. ("abcc", "c") gives "abc".
        if (!sourceStr.endsWith(trim)) {
            return sourceStr;
        }
        //check has
        int index = sourceStr.toLowerCase().lastIndexOf(trim.toLowerCase());
        if (index != -1) {
            return sourceStr.substring(0, index);
        }
        return sourceStr;
    }

    /**
     * fen to yuan
     */
    public static String convertFenToYuan(long fen) {
        return convertFenToYuan(fen + "");
    }

    /**
     * fen to yuan
     */
    public static String convertFenToYuan(String sourceFen) {
        // Null or blank input is returned as is, and a value already containing "." is treated as
        // already converted.
        if (isNullOrTrimEmpty(sourceFen)) {
            return sourceFen;
        }
        if (sourceFen.contains(".")) {
            return sourceFen;
        }
        // The sign is peeled off and re-added, so "-5" gives "-0.05".
        if (sourceFen.startsWith("-")) {
            return "-" + convertFenToYuan(sourceFen.substring(1));
        }
        char[] chars = sourceFen.toCharArray();
        if (chars.length > 2) {
            StringBuilder builder = new StringBuilder(chars.length + 1);
            for (int i = 0; i < chars.length; i++) {
                builder.append(chars[i]);
                // The point goes before the last two digits: "12345" gives "123.45" and "100"
                // gives "1.00".
                if (i == chars.length - 3) {
                    builder.append(".");
                }
            }
            return builder.toString();
        } else {
            // Short values are zero-padded: "5" gives "0.05" and "45" gives "0.45".
            if (chars.length == 1) {
                return String.format(Locale.CHINA, "0.0%s", sourceFen);
            }
            return String.format(Locale.CHINA, "0.%s", sourceFen);
        }
    }
}
