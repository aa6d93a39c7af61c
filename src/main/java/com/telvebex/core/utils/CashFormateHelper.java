/*
 * Accumulates a cash amount typed one key at a time, held as three strings: integer digits, the
 * decimal point and decimal digits. getValidCashString applies each key token ("0" to "9", "00",
 * "." or the preset amounts "10", "20", "50", "100") and returns the text to display. backspace
 * removes the last character entered, reset clears everything, and setDefaultValue seeds the state
 * from an existing amount. getFormatString renders the state padded to scale decimal places. All
 * methods read and write the same three cached strings, so one instance belongs to one entry
 * field.
 */
package com.telvebex.core.utils;

public class CashFormateHelper {

    /**
     * When false, the dot and decimal parts are never filled and only integer digits are kept.
     */
    private boolean supportDot;
    /**
     * Integer digits entered so far; empty means nothing has been typed yet, which getFormatString
     * shows as 0.
     */
    private String cacheIntegerPart;
    private String cacheDecimalPart;
    /**
     * Either empty or "."; hasDot tests it, and it decides whether new digits go to the decimal
     * part.
     */
    private String cacheDot;
    /**
     * Maximum number of decimal digits kept, and also the width that getFormatString pads the
     * decimals to.
     */
    private int scale;
    /**
     * Maximum length of the integer part in characters, both for typed keys and in
     * setDefaultValue.
     */
    private int maxInteger;
    /**
     * When true, the keys 10, 20, 50 and 100 replace the whole amount instead of being appended.
     */
    private boolean replaceSpecialVal;

    private static final String N0 = "0";
    private static final String N1 = "1";
    private static final String N2 = "2";
    private static final String N3 = "3";
    private static final String N4 = "4";
    private static final String N5 = "5";
    private static final String N6 = "6";
    private static final String N7 = "7";
    private static final String N8 = "8";
    private static final String N9 = "9";
    private static final String N00 = "00";
    private static final String N10 = "10";
    private static final String N20 = "20";
    private static final String N50 = "50";
    private static final String N100 = "100";

    private static final String NDot = ".";
    private static final char NCDot = '.';

    public CashFormateHelper(boolean supportDot, int scale, int maxInteger, boolean replaceSpecialVal) {
        this.cacheIntegerPart = StringUtil.emptyString();
        this.cacheDecimalPart = StringUtil.emptyString();
        this.cacheDot = StringUtil.emptyString();
        this.supportDot = supportDot;
        this.maxInteger = maxInteger;
        this.replaceSpecialVal = replaceSpecialVal;
        // Decimal mode needs at least one decimal place, so a scale below 1 is raised to 1; for
        // example (true, 0, ...) gives scale 1, while (false, 0, ...) keeps 0.
        this.scale = supportDot && scale < 1 ? 1 : scale;
    }

    public void reset() {
        this.cacheIntegerPart = StringUtil.emptyString();
        this.cacheDecimalPart = StringUtil.emptyString();
        this.cacheDot = StringUtil.emptyString();
    }

    /**
     * Deletes from the rightmost non-empty part (decimal digits first, then the dot, then integer
     * digits) and returns the new display text. With nothing entered it returns the empty integer
     * part. For example "12.5" becomes "12.", then "12", then "1".
     */
    public String backspace() {
        if (supportDot) {
            if (cacheDecimalPart.length() > 0) {
                cacheDecimalPart = cacheDecimalPart.substring(0, cacheDecimalPart.length() - 1);
                return cacheIntegerPart + cacheDot + cacheDecimalPart;
            }
            else if (cacheDot.length() > 0) {
                cacheDot = StringUtil.emptyString();
                return cacheIntegerPart + cacheDot + cacheDecimalPart;
            }
            else if(cacheIntegerPart.length() == 0) {
                return cacheIntegerPart;
            }
            else {
                cacheIntegerPart = cacheIntegerPart.substring(0, cacheIntegerPart.length() - 1);
                return cacheIntegerPart + cacheDot + cacheDecimalPart;
            }
        }
        else {
            if (cacheIntegerPart.length() == 0) {
                return cacheIntegerPart;
            }
            else {
                cacheIntegerPart = cacheIntegerPart.substring(0, cacheIntegerPart.length() - 1);
                return cacheIntegerPart;
            }
        }
    }

    /**
     * Rejected keys leave the state untouched and the current text is returned, so the caller can
     * always display the return value.
     */
    public String getValidCashString(String input) {
        // A preset amount discards any previous entry; for example "12.5" followed by "50" yields
        // "50".
        if(replaceSpecialVal && (input.equals(N10) || input.equals(N20) || input.equals(N50) || input.equals(N100))) {
            cacheDecimalPart = StringUtil.emptyString();
            cacheDot = StringUtil.emptyString();
            cacheIntegerPart = input;
            return cacheIntegerPart;
        }

        if(supportDot) {
            // On the first key, ".", "0" or "00" all start the amount as "0.", so the integer part
            // never gets a leading zero; any other valid key starts the integer part.
            if(cacheIntegerPart.length() == 0) {
                if(input.equals(NDot) || input.equals(N0) || input.equals(N00)) {
                    cacheIntegerPart = N0;
                    cacheDot = NDot;
                    return cacheIntegerPart + cacheDot;
                }
                else {
                    if(isInputValid(input)) {
                        cacheIntegerPart = cacheIntegerPart + input;
                    }
                    return cacheIntegerPart;
                }
            }
            else if(cacheIntegerPart.length() == 1 && cacheDot.length() == 0 && cacheIntegerPart.equals(N0)) {
                if(!input.equals(NDot)) {
                    return cacheIntegerPart;
                }
                else {
                    cacheDot = input;
                    return cacheIntegerPart + cacheDot;
                }
            }
            else {
                // After the dot, further dots are ignored and digits go to the decimal part, cut
                // to scale characters; for example with scale 2, decimals "5" plus the key "00"
                // gives "500", which is kept as "50".
                if(hasDot()) {
                    if (input.equals(NDot)) {
                        return cacheIntegerPart + cacheDot + cacheDecimalPart;
                    }
                    else {
                        if(!isInputValid(input)) {
                            return cacheIntegerPart + cacheDot + cacheDecimalPart;
                        }

                        cacheDecimalPart = cacheDecimalPart + input;
                        if(cacheDecimalPart.length() > scale) {
                            cacheDecimalPart = cacheDecimalPart.substring(0, scale);
                        }

                        return cacheIntegerPart + cacheDot + cacheDecimalPart;
                    }
                }
                else {
                    if(input.equals(NDot)) {
                        cacheDot = input;
                        return cacheIntegerPart + cacheDot;
                    }
                    else {
                        if(!isInputValid(input)) {
                            return cacheIntegerPart;
                        }

                        // Integer digits are capped at maxInteger characters, and a "00" that
                        // overflows by one falls back to a single "0". For example with maxInteger
                        // 6 and "12345", the key "00" gives "1234500" (7 characters), which is
                        // retried as "123450" (6) and accepted.
                        String tmp = cacheIntegerPart + input;
                        if(tmp.length() > maxInteger && input.equals(N00)) {
                            tmp = cacheIntegerPart + N0;
                        }

                        if(tmp.length() > maxInteger) {
                            return cacheIntegerPart;
                        }
                        else {
                            cacheIntegerPart = tmp;
                            return cacheIntegerPart;
                        }

                    }
                }
            }
        }
        else {
            // Without decimal support the dot is ignored and a leading "0" or "00" is dropped, so
            // the amount never starts with zero; otherwise the same maxInteger cap as above
            // applies.
            if(input.equals(NDot)) {
                return cacheIntegerPart;
            }
            else {
                if(cacheIntegerPart.length() == 0 && (input.equals(N0) || input.equals(N00))) {
                    return cacheIntegerPart;
                }
                else {
                    if(!isInputValid(input)) {
                        return cacheIntegerPart;
                    }

                    String tmp = cacheIntegerPart + input;
                    if(tmp.length() > maxInteger && input.equals(N00)) {
                        tmp = cacheIntegerPart + N0;
                    }

                    if(tmp.length() > maxInteger) {
                        return cacheIntegerPart;
                    }
                    else {
                        cacheIntegerPart = tmp;
                        return cacheIntegerPart;
                    }
                }
            }

        }


    }

    /**
     * In decimal mode this always renders integer part, dot and decimals, with "0" for an empty
     * integer part and zeros padding the decimals to scale, whether or not a dot was typed. For
     * example "12" with decimals "5" and scale 2 gives "12.50", and an empty state gives "0.00".
     * Otherwise it returns the integer digits alone, which may be empty.
     */
    public String getFormatString() {
        if (supportDot) {
            StringUtil.emptyString();
            String numStr = null;
            if (cacheIntegerPart.length() == 0) {
                numStr = N0 + NDot + cacheDecimalPart;
            } else {
                numStr = cacheIntegerPart + NDot + cacheDecimalPart;
            }

            if (cacheDecimalPart.length() < scale) {
                int j = scale - cacheDecimalPart.length();
                for (int i = 0; i < j; i++) {
                    numStr += N0;
                }
            }

            return numStr;
        } else {
            return cacheIntegerPart;
        }
    }

    /**
     * Overwrites the state from the trimmed val, while null leaves the state unchanged. The
     * integer part is cut to maxInteger characters and the decimals to scale characters through
     * safeSubString; the characters themselves are not checked against the key set.
     */
    public void setDefaultValue(String val) {
        if (val == null) {
            return;
        }

        val = val.trim();

        if (supportDot) {
            if (val.indexOf(".") == -1) {
                //无小数
                cacheIntegerPart = StringUtil.safeSubString(val, 0, maxInteger);
                cacheDecimalPart = StringUtil.emptyString();
                cacheDot = StringUtil.emptyString();
            } else {
                //有小数
                String[] tmp = val.split("\\.", -1);
                cacheIntegerPart = StringUtil.safeSubString(tmp[0], 0, maxInteger);
                cacheDecimalPart = StringUtil.safeSubString(tmp[1], 0, scale);
                cacheDot = NDot;
            }
        } else {
            //获取整数部分
            if (val.indexOf(".") == -1) {
                cacheIntegerPart = StringUtil.safeSubString(val, 0, maxInteger);
            } else {
                String[] tmp = val.split("\\.", -1);
                cacheIntegerPart = StringUtil.safeSubString(tmp[0], 0, maxInteger);
            }
        }
    }

    private boolean hasDot() {
        return cacheDot.equals(NDot);
    }

    /**
     * Matches exactly the keypad tokens: single digits, "00", the four preset amounts and "."; any
     * other string, such as "12", is rejected.
     */
    private boolean isInputValid(String input) {
        return input.equals(N1) || input.equals(N3) || input.equals(N2) || input.equals(N4) || input.equals(N5) || input.equals(N6) ||
                input.equals(N7) || input.equals(N8) || input.equals(N9) || input.equals(N0) || input.equals(N00)
                || input.equals(N10) || input.equals(N20) || input.equals(N50) || input.equals(N100) || input.equals(NDot);
    }
}
