/*
 * Decimal arithmetic, rounding and number-to-text helpers built on BigDecimal, all static and
 * stateless. The arithmetic methods fold their varargs left to right into one BigDecimal. In
 * addNumbers, minusNumbers, multiplyNumbers and divideNumbers, null or blank String operands count
 * as zero, while double and float operands enter through new BigDecimal(double) and so carry their
 * exact binary value. Rounding goes through two private scale helpers that take the legacy int
 * rounding constant. Many formatting methods chain those helpers with getShortString, padDecimals,
 * removeLastLetter or dropTrailingPoint to turn the scaled value into trimmed text.
 */
package app.util2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

public class NumberUtils {
    /**
     * Treats a null or blank string as "0" before scaling, so ("", 2, ...) yields 0.00; any other
     * text must parse as a BigDecimal or the constructor throws. The int argument is the legacy
     * rounding constant, which RoundingMode ordinals match: HALF_UP is 4 and DOWN is 1.
     */
    private static BigDecimal toScaledDecimalOrZero(String money, int decimal, int roundingMode) {
        return new BigDecimal(StringUtils.isNullOrTrimEmpty(money) ? "0" : money).setScale(decimal, roundingMode);
    }

    /**
     * Scales the exact binary value of the double, not its printed digits, so a float widened to
     * double rounds from values such as 0.100000001490116119384765625 for 0.1f.
     */
    private static BigDecimal toScaledDecimal(double money, int decimal, int roundingMode) {
        return new BigDecimal(money).setScale(decimal, roundingMode);
    }

    /**
     * Removes a single trailing point left after digits were cut, so "8." becomes "8"; any other
     * string is returned as is.
     */
    private static String dropTrailingPoint(String val) {
        return val.endsWith(".") ? val.substring(0, val.length() - 1) : val;
    }

    /**
     * Wraps the double in a BigDecimal holding its exact binary value, so 0.1 becomes
     * 0.1000000000000000055511151231257827021181583404541015625.
     */
    public static BigDecimal addNumber(double a) {
        return new BigDecimal(a);
    }

    public static BigDecimal addNumber(BigDecimal a, double b) {
        return a.add(new BigDecimal(b));
    }

    /**
     * Unlike addNumbers(String...), b is not defaulted, so a null or blank b throws instead of
     * counting as zero.
     */
    public static BigDecimal addNumber(BigDecimal a, String b) {
        return a.add(new BigDecimal(b));
    }

    /**
     * Sums at least two doubles, folding each extra addend in order; every term keeps its full
     * binary expansion, so the scale of the result can be large.
     */
    public static BigDecimal addNumbers(double a, double b, double... moreAddends) {
        BigDecimal result = new BigDecimal(a).add(new BigDecimal(b));

        for (double c : moreAddends) {
            result = result.add(new BigDecimal(c));
        }

        return result;
    }

    /**
     * Blank or null operands count as "0" here, so addNumbers(" ", "2.5") returns 2.5.
     */
    public static BigDecimal addNumbers(String a, String b, String... moreAddends) {
        BigDecimal result = new BigDecimal(StringUtils.isNullOrTrimEmpty(a) ? "0" : a).add(new BigDecimal(StringUtils.isNullOrTrimEmpty(b) ? "0" : b));

        for (String c : moreAddends) {
            result = result.add(new BigDecimal(StringUtils.isNullOrTrimEmpty(c) ? "0" : c));
        }

        return result;
    }

    /**
     * Maps a mode code to a rounding rule: "1" half-up to 2 places, "2" half-up to 1 place, "3"
     * truncate to 2 places, "4" truncate to 1 place, "5" truncate to 1 place and then lift to the
     * next half, "6" truncate to 1 place and then lift to the next whole.
     */
    public static float changeNumberByMode(float money, String mode) {
        float value = money;
        // A null or blank mode becomes "0", which matches no branch, so the input comes back as
        // is; any other unknown code does the same.
        mode = StringUtils.notNullString(mode, "0");
        if ("1".equals(mode)) {
            value = toScaledDecimal(money, 2, RoundingMode.HALF_UP.ordinal()).floatValue();
        } else if ("2".equals(mode)) {
            value = toScaledDecimal(money, 1, RoundingMode.HALF_UP.ordinal()).floatValue();
        } else if ("3".equals(mode)) {
            // Modes 3, 4 and 5 go through String.valueOf and act on the float's printed digits,
            // while modes 1, 2 and 6 act on its exact binary value; 1.15f is
            // 1.14999997615814208984375 in binary, yet truncating its text "1.15" keeps 1.15.
            value = toScaledDecimalOrZero(String.valueOf(money), 2, RoundingMode.DOWN.ordinal()).floatValue();
        } else if ("4".equals(mode)) {
            value = toScaledDecimalOrZero(String.valueOf(money), 1, RoundingMode.DOWN.ordinal()).floatValue();
        } else if ("5".equals(mode)) {
            // This truncates to one place first, so 3.2 becomes 3.5 and 3.6 becomes 4.0. A whole
            // 3.0 stays.
            float newValue = toScaledDecimalOrZero(String.valueOf(value), 1, RoundingMode.DOWN.ordinal()).floatValue();
            // The int cast truncates toward zero, so for -3.2 the whole part is -3, the difference
            // is -0.2 and the result is -2.5.
            int newValInt = (int) newValue;
            if (newValue == newValInt) {
                value = newValue;
            } else if (newValue - newValInt <= 0.5) {
                value = (float) (newValInt + 0.5);
            } else {
                value = (float) (newValInt + 1.0);
            }
        } else if ("6".equals(mode)) {
            // This truncates to one place first, so 3.7 becomes 4.0. A whole 3.0 stays.
            float newValue = toScaledDecimal(value, 1, RoundingMode.DOWN.ordinal()).floatValue();
            // Any remaining fraction lifts to the next whole number above; for -3.7 the cast gives
            // -3 and the result is -2.0.
            value = newValue == (int) newValue ? newValue : (float) ((int) newValue + 1.0);
        }

        return value;
    }

    /**
     * Divides a by b and then by each extra divisor in turn, using exact BigDecimal division: "1"
     * / "4" gives 0.25, but a quotient with no finite decimal form, such as "1" / "3", throws
     * ArithmeticException.
     */
    public static BigDecimal divideNumbers(String a, String b, String... moreDivisors) {
        a = StringUtils.isNullOrTrimEmpty(a) ? "0" : a;
        // A null or blank divisor becomes "0", and dividing by zero throws ArithmeticException
        // rather than returning a default.
        b = StringUtils.isNullOrTrimEmpty(b) ? "0" : b;
        BigDecimal result = new BigDecimal(a).divide(new BigDecimal(b));

        for (String v : moreDivisors) {
            if (StringUtils.isNullOrTrimEmpty(v)) {
                v = "0";
            }

            result = result.divide(new BigDecimal(v));
        }

        return result;
    }

    /**
     * The float is first turned into its shortest decimal text, so 0.1f gives "0.1" and formatting
     * works on printed digits rather than on the binary value.
     */
    public static String formatNum(float val, int digit, boolean isShort) {
        return formatNum(String.valueOf(val), digit, isShort);
    }

    public static String formatNum(double val, int digit, boolean isShort) {
        return formatNum(String.valueOf(val), digit, isShort);
    }

    /**
     * Keeps at most digit decimal places by truncation, never rounding: "3.14159" with 2 gives
     * "3.14" and "3.1" with 2 gives "3.10". With isShort, trailing zeros are then stripped, so
     * "3.10" becomes "3.1" and "3.00" becomes "3".
     */
    public static String formatNum(String val, int digit, boolean isShort) {
        try {
            boolean within = isWithinDecimalPlaces(val, digit);
            if (within) {
                return isShort ? getShortString(val) : padDecimals(val, digit);
            } else {
                // Reached only when the text has more than digit decimals; RoundingMode.DOWN cuts
                // toward zero, so "-2.567" becomes "-2.56".
                BigDecimal b = new BigDecimal(val).setScale(digit, RoundingMode.DOWN);
                return isShort ? getShortString(b.toPlainString()) : b.toPlainString();
            }
        } catch (NumberFormatException e) {
            // Text that BigDecimal cannot parse is still passed to the string helpers, which pad
            // or trim it without checking that it is a number.
            return isShort ? getShortString(val) : padDecimals(val, digit);
        }
    }

    /**
     * Returns the integer text when the value has no fraction, so 2.0 gives "2" and 2.5 gives
     * "2.5". The int cast saturates, so 3e9 differs from its cast and is printed as "3.0E9".
     */
    public static String getShortString(double val) {
        int intVal = (int) val;
        return Math.abs(val - intVal) > 0 ? val + "" : intVal + "";
    }

    public static String getShortString(float val) {
        int intVal = (int) val;
        return Math.abs(val - intVal) > 0 ? val + "" : intVal + "";
    }

    /**
     * Strips trailing zeros and a bare trailing point from decimal text: "1.500" gives "1.5",
     * "2.0" gives "2" and "2." gives "2". Text without a point is left alone, which keeps the
     * zeros of "100"; null or blank input comes back as is.
     */
    public static String getShortString(String val) {
        if (StringUtils.isNullOrTrimEmpty(val)) {
            return val;
        }

        if (!val.contains(".")) {
            return val;
        }

        if (val.endsWith(".")) {
            return val.substring(0, val.length() - 1);
        }

        if (val.endsWith(".00")) {
            return val.substring(0, val.length() - 3);
        }

        if (val.endsWith(".0")) {
            return val.substring(0, val.length() - 2);
        }

        // Covers endings the earlier checks miss, such as "1.200" or "5.000"; once the zeros are
        // gone, a bare point left behind, as in "5.", is dropped too.
        if (val.endsWith("0")) {
            while (val.endsWith("0")) {
                val = val.substring(0, val.length() - 1);
            }
            val = dropTrailingPoint(val);
        }

        return val;
    }

    /**
     * Rounds half-up on the exact binary value, then converts back to float before trimming, so
     * 2.25 with 1 gives 2.3 and prints "2.3".
     */
    public static String getHalfUpShortString(float val, int decimal) {
        return getShortString (toScaledDecimal(val, decimal, RoundingMode.HALF_UP.ordinal()).floatValue());
    }

    public static String getHalfUpShortString(double val, int decimal) {
        return getShortString (toScaledDecimal(val, decimal, RoundingMode.HALF_UP.ordinal()).floatValue());
    }

    /**
     * Rounds the decimal text itself, so "2.25" with 1 gives "2.3", and null or blank input gives
     * "0"; the float step limits the result to about seven significant digits.
     */
    public static String getHalfUpShortString(String val, int decimal) {
        return getShortString (toScaledDecimalOrZero(val, decimal, RoundingMode.HALF_UP.ordinal()).floatValue());
    }

    /**
     * Truncates, so "2.789" with 1 gives "2.7", and "3.04" with 1 gives 3.0, which prints as "3".
     */
    public static String getRoundDownShortString(String val, int decimal) {
        return getShortString (toScaledDecimalOrZero(val, decimal, RoundingMode.DOWN.ordinal()).floatValue());
    }

    /**
     * Only an optional leading minus followed by one or more digits 0-9 matches; "+5", "1.0" and
     * "" return false. No length limit applies, so a match may exceed the int range.
     */
    public static boolean isInteger(String chars) {
        if (chars == null) {
            return false;
        }
        return Pattern.matches("^-?\\d+$", chars);
    }

    /**
     * Uses the default-locale NumberFormat, whose parse reads from the start and may stop early,
     * so "12abc" returns true while "abc" returns false; separators follow the device locale.
     */
    public static boolean isNumeric(String chars) {
        if (chars == null) {
            return false;
        }

        try {
            NumberFormat.getInstance().parse(chars);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Counts every character after the first point, so "3.14" is within 2 places but "3.141" is
     * not; text without a point is within any non-negative count, and null returns false.
     */
    public static boolean isWithinDecimalPlaces(String inputStringToTest, int placesDecimal) {
        if (inputStringToTest == null) {
            return false;
        }

        int pointIndex = inputStringToTest.indexOf('.');
        if (pointIndex == -1) {
            return placesDecimal >= 0;
        }

        String tmp = inputStringToTest.substring(pointIndex + 1);

        return tmp.length() <= placesDecimal;
    }

    /**
     * Double.toString always prints at least one digit after the point, so 2.0 becomes "2.0" and
     * is not within 0 places.
     */
    public static boolean isWithinDecimalPlaces(double inputNumberToTest, int placesDecimal) {
        return isWithinDecimalPlaces(String.valueOf(inputNumberToTest), placesDecimal);
    }

    public static boolean isWithinDecimalPlaces(float inputNumberToTest, int placesDecimal) {
        return isWithinDecimalPlaces(String.valueOf(inputNumberToTest), placesDecimal);
    }

    /**
     * Unlike minusNumbers(String...), neither minusNumber overload turns a null or blank string
     * into zero; such text makes the BigDecimal constructor throw.
     */
    public static BigDecimal minusNumber(BigDecimal a, String b) {
        return a.subtract(new BigDecimal(b));
    }

    public static BigDecimal minusNumber(String a, BigDecimal b) {
        return new BigDecimal(a).subtract(b);
    }

    /**
     * Each float is widened to double and enters with its exact binary value, so 0.1f contributes
     * 0.100000001490116119384765625.
     */
    public static BigDecimal minusNumbers(float a, float b, float... moreDenominator) {
        BigDecimal result = new BigDecimal(a).subtract(new BigDecimal(b));

        for (float c : moreDenominator) {
            result = result.subtract(new BigDecimal(c));
        }

        return result;
    }

    public static BigDecimal minusNumbers(double a, double b, double... moreDenominator) {
        BigDecimal result = new BigDecimal(a).subtract(new BigDecimal(b));

        for (double c : moreDenominator) {
            result = result.subtract(new BigDecimal(c));
        }

        return result;
    }

    /**
     * Null or blank operands count as zero, so minusNumbers("5", "", "2") returns 3.
     */
    public static BigDecimal minusNumbers(String a, String b, String... moreDenominator) {
        a = StringUtils.isNullOrTrimEmpty(a) ? "0" : a;
        b = StringUtils.isNullOrTrimEmpty(b) ? "0" : b;
        BigDecimal result = new BigDecimal(a).subtract(new BigDecimal(b));

        for (String c : moreDenominator) {
            if (StringUtils.isNullOrTrimEmpty(c)) {
                c = "0";
            }

            result = result.subtract(new BigDecimal(c));
        }

        return result;
    }

    public static BigDecimal multiplyNumbers(double a, double b, double... moreFactor) {
        BigDecimal result = new BigDecimal(a).multiply(new BigDecimal(b));

        for (double c : moreFactor) {
            result = result.multiply(new BigDecimal(c));
        }

        return result;
    }

    /**
     * A null or blank factor becomes "0", which zeroes the whole product, so multiplyNumbers("2",
     * null) returns 0.
     */
    public static BigDecimal multiplyNumbers(String a, String b, String... moreFactor) {
        a = StringUtils.isNullOrTrimEmpty(a) ? "0" : a;
        b = StringUtils.isNullOrTrimEmpty(b) ? "0" : b;
        BigDecimal result = new BigDecimal(a).multiply(new BigDecimal(b));

        for (String c : moreFactor) {
            if (StringUtils.isNullOrTrimEmpty(c)) {
                c = "0";
            }

            result = result.multiply(new BigDecimal(c));
        }

        return result;
    }

    /**
     * Pads with zeros or truncates, without rounding, to exactly digit decimal places: ("5", 2)
     * gives "5.00", ("1.2", 3) gives "1.200" and ("1.2345", 2) gives "1.23". A digit of 0 or less
     * drops the fraction and the point, so ("1.5", 0) gives "1" and ("5", 0) stays "5".
     */
    public static String padDecimals(String nbr, int digit) {
        int pos = nbr.indexOf('.');

        if (pos == -1) {
            // No decimal point at all.
            StringBuilder sb = new StringBuilder(nbr);

            if (digit > 0) {
                sb.append('.');
            }
            for (int i = 0; i < digit; i++) {
                sb.append('0');
            }

            return sb.toString();
        }

        int currentDecimals = nbr.length() - pos - 1;

        if (currentDecimals < digit) {
            StringBuilder sb = new StringBuilder(nbr);

            for (int i = 0; i < digit - currentDecimals; i++) {
                sb.append('0');
            }

            return sb.toString();
        }

        if (currentDecimals > digit) {
            return nbr.substring(0, digit > 0 ? pos + digit + 1 : pos);
        }

        return nbr;
    }

    /**
     * Strips trailing zeros from the double's text and then a bare point, but only when the text
     * has a point; the point halts the loop, so 100.0 gives "100" rather than losing its integer
     * zeros.
     */
    public static String removeDoubleEndZero(double val) {
        String fenStr = val + "";
        if (fenStr.contains(".")) {
            while (fenStr.endsWith("0")) {
                fenStr = fenStr.substring(0, fenStr.length() - 1);
            }
            if (fenStr.endsWith(".")) {
                fenStr = fenStr.substring(0, fenStr.length() - 1);
            }
        }
        return fenStr;
    }

    public static String removeFloatEndZero(float val) {
        String fenStr = val + "";
        if (fenStr.contains(".")) {
            while (fenStr.endsWith("0")) {
                fenStr = fenStr.substring(0, fenStr.length() - 1);
            }
            if (fenStr.endsWith(".")) {
                fenStr = fenStr.substring(0, fenStr.length() - 1);
            }
        }
        return fenStr;
    }

    /**
     * Drops the last character, whatever it is; an empty string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String removeLastLetter(String val) {
        return val.substring(0, val.length() - 1);
    }

    /**
     * Works on the printed form, so 2.5f prints as "2.5" and yields "2.".
     */
    public static String removeLastLetter(float val) {
        return removeLastLetter(val + "");
    }

    public static String removeLastLetter(double val) {
        return removeLastLetter(val + "");
    }

    /**
     * Truncates the float's printed digits, not its binary value, and keeps trailing zeros, so
     * 1.5f with 2 gives "1.50".
     */
    public static String transRoundDownPlainString(float val, int decimal) {
        return toScaledDecimalOrZero(String.valueOf(val), decimal, RoundingMode.DOWN.ordinal()).toPlainString();
    }

    public static String transRoundDownPlainString(String val, int decimal) {
        return toScaledDecimalOrZero(val, decimal, RoundingMode.DOWN.ordinal()).toPlainString();
    }

    /**
     * Null or blank input gives 0.0f; the rounded value is then limited to float precision.
     */
    public static float transRoundHalfUpFloat(String val, int decimal) {
        return toScaledDecimalOrZero(val, decimal, RoundingMode.HALF_UP.ordinal()).floatValue();
    }

    /**
     * Rounds the double's exact binary value half-up and keeps the full scale in plain notation,
     * so 2.5 with 2 gives "2.50" and 1e10 with 0 gives "10000000000".
     */
    public static String transRoundHalfUpPlainString(double val, int decimal) {
        return toScaledDecimal(val, decimal, RoundingMode.HALF_UP.ordinal()).toPlainString();
    }

    public static String transToHalfUpString(String val, int decimal) {
        return toScaledDecimalOrZero(val, decimal, RoundingMode.HALF_UP.ordinal()).toPlainString();
    }

    /**
     * Rounds half-up at one place more than asked, then cuts that extra digit off, so the last
     * kept digit is truncated: 1.2349 with 2 scales to "1.235" and returns "1.23". With decimal 0,
     * 7.96 goes to "8.0" and then "8." and returns "8".
     */
    public static String transToString(double quantity, int decimal) {
        return dropTrailingPoint(removeLastLetter (toScaledDecimal(quantity, decimal + 1, RoundingMode.HALF_UP.ordinal()).toPlainString()));
    }

    /**
     * Same steps applied to the decimal text; null or blank input yields a zero carrying the
     * requested places, such as "0.00" for 2.
     */
    public static String transToString(String quantity, int decimal) {
        return dropTrailingPoint(removeLastLetter (toScaledDecimalOrZero(quantity, decimal + 1, RoundingMode.HALF_UP.ordinal()).toPlainString()));
    }
}
