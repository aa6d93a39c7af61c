/*
 * BigDecimal-based rounding and arithmetic on decimal strings. The float overloads first turn a
 * float into its Float.toString text, so the decimal digits it prints are what gets rounded or
 * computed. Every trancate overload ends in the three-argument string version. trancateToString
 * adds fixed-width text through getDecimalPlaces, and changeNumberByMode chooses one of those
 * roundings by a mode code.
 */
package com.telvebex.core.utils;

import java.math.BigDecimal;
import java.math.MathContext;

public class NumberUtil {
    /**
     * 截取浮点字符串，小数为保留位数（默认采用 ROUND_DOWN 进行截取）
     * @param orgString 源字符串
     * @param decimalPlaces 保留位数
     */
    public static float trancate(String orgString, int decimalPlaces) {
        return trancate(orgString, decimalPlaces, BigDecimal.ROUND_DOWN);
    }

    public static float trancate(float orgVal, int decimalPlaces, int mode) {
        return trancate(orgVal + "", decimalPlaces, mode);
    }

    /**
     * 截取浮点字符串，小数为保留位数
     * @param orgString 源字符串
     * @param decimalPlaces 保留位数
     * @param mode BigDecimal 舍入模式
     */
    public static float trancate(String orgString, int decimalPlaces, int mode) {
        // -1.0f is returned when parsing or rounding throws, for example for "abc", or for
        // ROUND_UNNECESSARY when digits would be lost. Otherwise floatValue gives the nearest
        // float, so "1.239" at 2 places with ROUND_DOWN yields 1.23f.
        float result = -1.0f;
        try {
            BigDecimal bd = new BigDecimal(orgString);
            bd = bd.setScale(decimalPlaces, mode);
            result = bd.floatValue();
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * 截取浮点字符串，小数为保留位数（默认采用 ROUND_DOWN 进行截取）
     * @param orgString 源字符串
     * @param decimalPlaces 保留位数
     */
    public static String trancateToString(String orgString, int decimalPlaces) {
        float num = trancate(orgString, decimalPlaces);
        return getDecimalPlaces(num, decimalPlaces);
    }


    /**
     * 截取浮点字符串，小数为保留位数（默认采用 ROUND_DOWN 进行截取）
     * @param number 源
     * @param decimalPlaces 保留位数
     */
    public static float trancate(float number, int decimalPlaces) {
        return trancate(number + "", decimalPlaces);
    }

    /**
     * 截取浮点字符串，小数为保留位数（默认采用 ROUND_DOWN 进行截取）
     * @param number 源
     * @param decimalPlaces 保留位数
     */
    public static String trancateToString(float number, int decimalPlaces) {
        float num = trancate(number, decimalPlaces);
        return getDecimalPlaces(num, decimalPlaces);
    }

    public static String getDecimalPlaces(float num, int decimalPlaces) {
        // String.format uses the default locale, so the decimal separator follows it, and rounds
        // half-up to the given places; for example 1.2f at 2 places gives "1.20".
        return String.format("%." + decimalPlaces + "f" ,num);
    }


    /**
     * 获得精简数字的string
     */
    public static String getShortString(float f) {
        // Drops the ".0" of whole values: 3.0f gives "3" and 3.5f gives "3.5".
        if( f-(int)f!=0){
            return ""+f;
        }
        else{
            return ""+(int)f;
        }
    }
    /**
     * 去除一个float数字的小数结尾的0
     */
    public static String removeFloatEndZero(float f) {
        // Strips trailing zeros and then a bare dot from the Float.toString text; for example 2.0f
        // becomes "2".
        String orgStr=""+f;
        if(orgStr.indexOf(".")!=-1){
            while (orgStr.endsWith("0")){
                orgStr=orgStr.substring(0,orgStr.length()-1);
            }

            //小数点后没有数字
            if(orgStr.endsWith(".")){
                orgStr=orgStr.substring(0,orgStr.length()-1);
            }
        }

        return orgStr;
    }

    public static float changeNumberByMode(float number, String mode) {
        // A null or blank mode means "0". Mode 0 cuts to 2 places, 1 rounds half-up to 1 place, 2
        // rounds half-up to a whole number, 3 cuts to 1 place and 4 cuts to a whole number. Any
        // unknown code returns the number unchanged.
        mode = StringUtil.notNullString(mode, "0");
        if("0".equals(mode)) {
            number = NumberUtil.trancate(number, 2);
        }
        else if("1".equals(mode)) {
            number = NumberUtil.trancate(number, 1, BigDecimal.ROUND_HALF_UP);
        }
        else if("2".equals(mode)) {
            number = NumberUtil.trancate(number, 0, BigDecimal.ROUND_HALF_UP);
        }
        else if("3".equals(mode)) {
            number = NumberUtil.trancate(number, 1);
        }
        else if("4".equals(mode)) {
            number = NumberUtil.trancate(number, 0);
        }
        else if("5".equals(mode)) {
            // Cuts to 1 place, then raises any fraction to the next half: 3.24 gives 3.2 and then
            // 3.5, 3.5 stays 3.5, 3.7 gives 4.0 and 3.0 stays 3.0.
            float tmp = NumberUtil.trancate(number, 1);
            float xiaoshu = tmp - (int)tmp;
            if(xiaoshu == 0) {
                number = tmp;
            }
            else if(xiaoshu <= 0.5) {
                number = (float) ((int) tmp + 0.5);
            }
            else {
                number = (float) ((int) tmp + 1.0);
            }
        }
        else if("6".equals(mode)) {
            // Cuts to 1 place, then rounds any remaining fraction up to the next whole number:
            // 3.04 gives 3.0 and then 3, while 3.14 gives 3.1 and then 4.
            float tmp = NumberUtil.trancate(number, 1);
            number = tmp == (int) tmp ? tmp : (float) ((int) tmp + 1.0);
        }

        return number;
    }

    /**
     * 减法
     */
    public static float minusFloat(float number1, float number2) {
        // Going through Float.toString keeps the printed decimals exact, so 0.3f minus 0.1f
        // subtracts "0.3" and "0.1" and gives 0.2. The arithmetic methods do not catch the
        // NumberFormatException thrown for unparseable strings.
        return minusFloat(Float.toString(number1), Float.toString(number2));
    }

    /**
     * 减法, 如number1/number2为float, 则返回float
     */
    public static float minusFloat(String number1, String number2) {
        BigDecimal aa = new BigDecimal(number1);
        BigDecimal bb = new BigDecimal(number2);
        return aa.subtract(bb).floatValue();
    }


    /**
     * 减法
     */
    public static String minusStringFloat(float number1, float number2) {
        return minusStringFloat(Float.toString(number1), Float.toString(number2));
    }

    /**
     * 减法, 字符串保持原有精度
     */
    public static String minusStringFloat(String number1, String number2) {
        BigDecimal aa = new BigDecimal(number1);
        BigDecimal bb = new BigDecimal(number2);
        // BigDecimal.toString keeps the scale, so "5.00" minus "1.5" gives "3.50".
        return aa.subtract(bb).toString();
    }

    /**
     * 加法, 字符串保持原有精度
     */
    public static String addStringFloat(String number1, String number2) {
        BigDecimal aa = new BigDecimal(number1);
        BigDecimal bb = new BigDecimal(number2);
        // The result scale is the larger input scale, so "1.50" plus "2.5" gives "4.00".
        return aa.add(bb).toString();
    }

    /**
     * 乘法, 字符串保持原有精度
     */
    public static String multiplyStringFloat(String number1, String number2) {
        BigDecimal aa = new BigDecimal(number1);
        BigDecimal bb = new BigDecimal(number2);
        // Scales add up, so "1.5" times "2.00" gives "3.000".
        return aa.multiply(bb).toString();
    }

    /**
     * 除法
     */
    public static float divideFloat(String number1, String number2) {
        BigDecimal aa = new BigDecimal(number1);
        BigDecimal bb = new BigDecimal(number2);
        // DECIMAL128 keeps 34 significant digits, so a non-terminating quotient such as 1/3 is
        // rounded instead of throwing; a zero divisor still throws ArithmeticException.
        return aa.divide(bb, MathContext.DECIMAL128).floatValue();
    }

    /**
     * 除法
     */
    public static String divideStringFloat(String number1, String number2) {
        BigDecimal aa = new BigDecimal(number1);
        BigDecimal bb = new BigDecimal(number2);
        return aa.divide(bb, MathContext.DECIMAL128).toString();
    }
}
