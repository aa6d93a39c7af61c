/*
 * Null-tolerant string helpers: blank checks, parsing with defaults, bounded substrings, prefix
 * and suffix trimming, grouping with a separator, and turning an integer count of hundredths into
 * decimal text. Many methods return the input, a default or an empty string instead of throwing on
 * null or blank text, and safeSubString, notNullString and emptyString are reused by the others.
 */
package app.util2;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class StringUtils {

    /**
     * Inserts a point before the last two digits of an integer string: "12345" gives "123.45",
     * "12" gives "0.12" and "5" gives "0.05", while "-5" gives "-0.05" through the recursive sign
     * step. Text that already has a point, or is null or blank, comes back unchanged.
     */
    public static String convertFenToYuan(String fen) {
        if (isNullOrTrimEmpty (fen)) {
            return fen;
        }
        if (fen.contains(".")) {
            return fen;
        }
        if (fen.startsWith("-")) {
            return "-" + convertFenToYuan(fen.substring(1));
        }

        char[] array = fen.toCharArray();

        if (array.length > 2) {
            StringBuilder builder = new StringBuilder(array.length + 1);
            for (int i = 0;i < array.length; i++) {
                builder.append(array[i]);
                // Appends the point right after the character three from the end, leaving exactly
                // two characters after it.
                if (i == array.length - 3) {
                    builder.append(".");
                }
            }

            return builder.toString();
        } else if (array.length == 1) {
            return String.format(Locale.CHINA, "0.0%s", fen);
        } else {
            return String.format(Locale.CHINA, "0.%s", fen);
        }
    }

    /**
     * -150 is first printed as "-150" and then becomes "-1.50".
     */
    public static String convertFenToYuan(long fen) {
        return convertFenToYuan (fen + "");
    }

    /**
     * 采用方法：IsWhitespace
     *
     * @param sequence 字符串
     * @return ture 字符串为null或者全为空白字符
     */
    public static boolean isBlank(CharSequence sequence) {
        if (sequence == null) {
            return true;
        } else {
            for (int i = 0; i < sequence.length(); i++) {
                if (!Character.isWhitespace(sequence.charAt(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isEmpty(CharSequence sequence) {
        if (sequence == null) {
            return true;
        } else {
            return sequence.length() == 0;
        }
    }

    /**
     * String.trim removes every char up to U+0020, control characters included, so this differs
     * from isBlank, which uses Character.isWhitespace: a lone NUL character counts as empty here
     * but not as blank there.
     */
    public static boolean isNullOrTrimEmpty(String chars) {
        return chars == null || chars.trim().isEmpty();
    }

    /**
     * Measures the encoded byte length, not the char count, against sizeInMegabytes times 1024 *
     * 1024, so 0.5 allows 524288 bytes; null data passes and an unknown charset name fails.
     */
    public static boolean isStringWithinSize(String data, double sizeInMegabytes, String charset) {
        if (data == null) {
            return true;
        }

        try {
            long length = data.getBytes(charset).length;
            long maxLength = (long) (sizeInMegabytes * 1024.0 * 1024.0);

            return length <= maxLength;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    public static String notNullString(String chars) {
        return notNullString (chars, emptyString ());
    }

    /**
     * Whitespace-only input is treated like null, so "  " returns other rather than itself.
     */
    public static String notNullString(String chars, String other) {
        if (chars == null || chars.trim().isEmpty()) {
            return other;
        } else {
            return chars;
        }
    }

    /**
     * Catching Exception covers both a null argument and malformed text, each returning
     * defaultValue.
     */
    public static double parseToDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseToFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Decimal text is rejected as well, so parseToInt("12.5", 0) returns 0.
     */
    public static int parseToInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String emptyString() {
        return "";
    }

    public static String safeSubString(String input, int startIdx) {
        return safeSubString (input,startIdx,-1);
    }

    /**
     * Returns len characters from startIdx, or everything from startIdx when len is negative or
     * reaches the end: ("abcdef", 2, 3) gives "cde" and ("abc", 1, 5) gives "bc". Null or blank
     * input, len 0, or a start at or past the end give "", but a negative startIdx still throws.
     */
    public static String safeSubString(String input, int startIdx, int len) {
        if (isNullOrTrimEmpty(input)) {
            return emptyString();
        }

        if (len == 0) {
            return emptyString();
        }

        if (startIdx >= input.length()) {
            return emptyString();
        }

        if (len > 0 && startIdx + len < input.length()) {
            return input.substring(startIdx, startIdx + len);
        }

        return input.substring(startIdx);
    }

    /**
     * Relies on safeSubString's blank check, so "" and "  " give "" and "abc" gives "ab"; null
     * throws because s.length() is called first.
     */
    public static String safeTrimLastChar(String s) {
        return safeSubString(s, 0, s.length() - 1);
    }

    /**
     * Inserts replacement after every len characters, counting from the start when startCut is
     * true and from the end otherwise: "1234567" with 3 and ',' gives "123,456,7" or "1,234,567".
     * Null text, len below 1, or text no longer than len comes back unchanged.
     */
    public static String splitStringWith(String text, int len, char replacement, boolean startCut) {
        if (text == null) {
            return text;
        }

        if (len < 1) {
            return text;
        }

        char[] array = text.toCharArray();

        if (len >= array.length) {
            return text;
        }

        // Reserves one slot per full group; when the length is a multiple of len, the last slot
        // lands at the cut end, so "123456" fills to "123,456," or ",123,456", and the regex
        // strips that one extra separator.
        int addLen = array.length / len;

        if (addLen < 1) {
            return text;
        }

        char[] newArray = new char[array.length + addLen];

        if (startCut) {
            for (int i = 0, j = 0, index = len; i < newArray.length; i++) {
                if (index > 0) {
                    newArray[i] = array[j];
                    index--;
                    j++;
                } else {
                    newArray[i] = replacement;
                    index = len;
                }
            }

            String result = new String(newArray);

            // Pattern.quote makes a replacement such as '.' match literally in the regex.
            return result.replaceAll(Pattern.quote(String.valueOf(replacement)) + "$", "");
        } else {
            for (int i = array.length - 1, j = newArray.length - 1, index = len; j >= 0; j--) {
                if (index > 0) {
                    newArray[j] = array[i];
                    index--;
                    i--;
                } else {
                    newArray[j] = replacement;
                    index = len;
                }
            }

            String result = new String(newArray);

            return result.replaceAll("^" + Pattern.quote(String.valueOf(replacement)), "");
        }
    }

    /**
     * Returns what follows the first occurrence of ref, so ("key=value", "=") gives "value"; a
     * null src or no match gives def.
     */
    public static String substringFromEnd(String src, String ref, String def) {
        if (src == null) {
            return def;
        }

        int pos = src.indexOf(ref);

        if (pos == -1) {
            return def;
        }

        return src.substring(pos + ref.length());
    }

    /**
     * Keeps ref itself, so ("key=value", "=") gives "=value".
     */
    public static String substringFromStart(String src, String ref, String def) {
        if (src == null) {
            return def;
        }

        int pos = src.indexOf(ref);

        if (pos == -1) {
            return def;
        }

        return src.substring(pos);
    }

    /**
     * Removes one trailing occurrence, so ("a.txt.txt", ".txt") gives "a.txt"; the suffix check is
     * case-sensitive, and a null str throws.
     */
    public static String trimEnd(String str, String what) {
        if (!str.endsWith(what)) {
            return str;
        }

        int index = str.toLowerCase().lastIndexOf(what.toLowerCase());

        if (index != -1) {
            return str.substring(0, index);
        }

        return str;
    }

    /**
     * Removes one leading occurrence, so ("xxab", "x") gives "xab"; matching is case-sensitive
     * through startsWith.
     */
    public static String trimStart(String str, String what) {
        if (!str.startsWith(what)) {
            return str;
        }

        int index = str.toLowerCase().indexOf(what.toLowerCase());
        if (index != -1) {
            return str.substring(index + what.length());
        }

        return str;
    }
}
