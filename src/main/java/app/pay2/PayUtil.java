/*
 * Static helpers for payment requests: building goods items, signing parameter maps with MD5,
 * making trade numbers, random digit codes and timestamps, and judging a scanned payment code's
 * type from its prefix and length. The only state the helpers keep is one shared date formatter.
 */
package app.pay2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;

import app.model.FoodItem;
import app.util2.Md5Util;
import app.util2.StringUtils;

public class PayUtil {

    /**
     * Shared by both timestamp methods; it gives 14 digits, from year down to second, in the
     * device's default time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Copies the four values into a new FoodItem, passing both names through
     * StringUtils.notNullString.
     */
    public static FoodItem genPangDingFoods(String goodsName, String goodsCode, double unitPrice, double quantity) {
        FoodItem foodItem = new FoodItem();
        foodItem.goodsName = StringUtils.notNullString(goodsName);
        foodItem.goodsCode = StringUtils.notNullString(goodsCode);
        foodItem.unitPrice = unitPrice;
        foodItem.quantity = quantity;
        return foodItem;
    }

    /**
     * 生成签名
     *
     * @param sparams   Map参数集合
     * @param signInKey 签名密钥Key
     * @return 签名字符串
     */
    public static String genSign(SortedMap<String, String> sparams, String signInKey) {
        String signStr = StringUtils.emptyString();
        // SortedMap iteration runs in key order, so {b=2, a=1} yields "a=1&b=2&"; a null value is
        // written as the text "null".
        for (Map.Entry<String, String> sparam : sparams.entrySet()) {
            signStr += (sparam.getKey() + "=" + sparam.getValue() + "&");
        }
        // Drops the trailing '&'; an empty map leaves the string empty, so only the key is hashed.
        if (signStr.length() > 0) {
            signStr = signStr.substring(0, signStr.length() - 1);
        }

        // only the parameter part is lower-cased, the key is appended as is
        signStr = signStr.toLowerCase() + signInKey;

        return Md5Util.getMD5Code(signStr);
    }

    /**
     * Joins the prefix, the current milliseconds and an unpadded random number from 0 to 999, e.g.
     * prefix "T", 1234 ms and 7 give "T12347". The length therefore varies, and two calls in the
     * same millisecond can give the same result.
     */
    public static String genTradeNo(String prefixChars) {
        return prefixChars
                + System.currentTimeMillis()
                + new Random().nextInt(1000);
    }

    public static String getLakalaTimeStamp() {
        return dateFormat.format(new Date());
    }

    public static String getNewlandTimeStamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Ali codes: after trimming, 16 to 24 characters starting with 25 through 30; an 18-digit
     * "28..." code passes, while a 15-digit one does not.
     */
    public static boolean isAliBarcode(String authCode) {
        if (authCode == null) {
            return false;
        }
        authCode = authCode.trim();
        if (authCode.length() == 0) {
            return false;
        }
        return (authCode.length() >= 16 && authCode.length() <= 24) &&
                (authCode.startsWith("25") ||
                        authCode.startsWith("26") ||
                        authCode.startsWith("27") ||
                        authCode.startsWith("28") ||
                        authCode.startsWith("29") ||
                        authCode.startsWith("30"));
    }

    /**
     * 银联
     *
     * @param authCode 扫码条码
     * @return 是否银联
     */
    public static boolean isUnionBarcode(String authCode) {
        if (authCode == null) {
            return false;
        }
        authCode = authCode.trim();
        if (authCode.length() == 0) {
            return false;
        }
        return authCode.startsWith("62");
    }

    /**
     * Wx codes: after trimming, exactly 18 or 19 characters starting with 10 through 19; these
     * prefixes do not overlap the Ali range.
     */
    public static boolean isWxBarcode(String authCode) {
        if (authCode == null) {
            return false;
        }
        authCode = authCode.trim();
        if (authCode.length() == 0) {
            return false;
        }
        return ((authCode.length() == 18) || (authCode.length() == 19)) &&
                (authCode.startsWith("10") ||
                        authCode.startsWith("11") ||
                        authCode.startsWith("12") ||
                        authCode.startsWith("13") ||
                        authCode.startsWith("14") ||
                        authCode.startsWith("15") ||
                        authCode.startsWith("16") ||
                        authCode.startsWith("17") ||
                        authCode.startsWith("18") ||
                        authCode.startsWith("19"));
    }

    /**
     * Same scheme as genTradeNo(String) without a prefix, e.g. 1234 ms and 56 give "123456".
     */
    public static String genTradeNo() {
        return "" + System.currentTimeMillis() + new Random().nextInt(1000);
    }

    /**
     * A code of the given number of random digits, e.g. "042917" for 6.
     */
    public static String generateNumberCode(int length) {
        // Each of the length characters is a digit from 0 to 9, with leading zeros kept; a length
        // of 0 gives "", and a negative length makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(length);
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
