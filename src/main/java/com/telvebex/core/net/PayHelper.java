/*
 * Builds signed GET requests to payment endpoints and sends them through the client shared by
 * CommandHttpHelper, leaving the reply to the caller's handler. Each request method picks a base
 * URL, appends a command and query parameters, then signs a chosen subset of those parameters with
 * genSign. genSign sorts the pairs by key, joins and lowercases them, appends a fixed key and
 * takes an MD5. The signed subset is smaller than the query, so fields such as biz_no, store_id,
 * barcode and ext travel unsigned. Where an order number is expected but empty, one is generated
 * from the merchant number, the clock and a random number.
 */
package com.telvebex.core.net;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.util2.Md5Util;
import com.telvebex.core.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PayHelper {
    private static final String Url_Alipay = "https://www.vendor.example/pay/Alipay.ashx";
    private static final String Url_Wxpay = "https://www.vendor.example/pay/WxNativePay.ashx";
    private static final String Url_YccyWxCard = "https://www.vendor.example/pay/api/MemberCardTrade.aspx";

    /**
     * StringUtil.notNullString runs before Uri.encode, and Uri.encode escapes reserved characters
     * such as & and = so a value cannot split the query.
     */
    private static String encode(String value) {
        return Uri.encode(StringUtil.notNullString(value));
    }

    /**
     * @param  context 上下文对象
     * @param  isAli  是否为支付宝
     * @param  dogNo 商户号
     * @param  subject  商品名称
     * @param  total  订单总金额
     * @param  body 订单描述
     * @param  member 扩展字段
     * @param  cuid 客户订单号，若为空，将由系统随机生成
     * @param  storeId 门店编号
     * @return 无具体返回值
     */
    public static void requestPayQrcode(Context context, boolean isAli,
                                        String dogNo, String subject, String total, String body,
                                        String member, String cuid, String storeId,
                                        AsyncHttpResponseHandler responseHandler) {
        if (StringUtil.isEmptyString(cuid)) {
            cuid = genClientTradeNo(dogNo);
        }

        //第1步，设置基本url
        String url = Url_Alipay;

        // The flag sets the endpoint and biz_no together: true keeps Url_Alipay with 5, false
        // switches to Url_Wxpay with 95.
        String bizNo = "5";
        if (!isAli) {
            url = Url_Wxpay;
            bizNo = "95";
        }

        //第2步，设置命令
        url = url + "?ActionCmd=QRCODE";
        url = url + "&xml=y";

        //第3步，添加参数
        url = url + "&dogNo=" + encode(dogNo);
        url = url + "&subject=" + encode(subject);
        url = url + "&total=" + encode(total);
        url = url + "&body=" + encode(body);
        url = url + "&member=" + encode(member);
        url = url + "&cuid=" + encode(cuid);
        url = url + "&biz_no=" + bizNo;
        url = url + "&store_id=" + encode(storeId);

        //第4步，添加签名
        Hashtable<String, String> dictParams = new Hashtable<String, String>();
        dictParams.put("dogNo", StringUtil.notNullString(dogNo));
        dictParams.put("subject", StringUtil.notNullString(subject));
        dictParams.put("total", StringUtil.notNullString(total));
        dictParams.put("body", StringUtil.notNullString(body));
        dictParams.put("member", StringUtil.notNullString(member));
        dictParams.put("cuid", StringUtil.notNullString(cuid));
        url = url + "&sign=" + genSign(dictParams);

        //第5步，请求数据
        CommandHttpHelper.getHttpClient().get(context, url, responseHandler);
    }

    /**
     * @param context 上下文对象
     * @param isAli  是否为支付宝
     * @param dogNo 商户号
     * @param subject  商品名称
     * @param total  订单总金额
     * @param body 订单描述
     * @param member 扩展字段
     * @param cuid 客户订单号，若为空，将由系统随机生成
     * @param storeId 门店编号
     * @param dynamicId 支付条码
     */
    public static void requestPayBarcode(Context context, boolean isAli, String dogNo, String subject, String total, String body, String member, String cuid, String storeId, String dynamicId,
                                         AsyncHttpResponseHandler responseHandler) {
        if (StringUtil.isEmptyString(cuid)) {
            cuid = genClientTradeNo(dogNo);
        }

        //第1步，设置基本url
        String url = Url_Alipay;

        String bizNo = "5";
        if (!isAli) {
            url = Url_Wxpay;
            bizNo = "95";
        }

        //第2步，设置命令
        url = url + "?ActionCmd=BarCode";
        url = url + "&xml=y";

        //第3步，添加参数
        url = url + "&dogNo=" + dogNo;
        url = url + "&subject=" + encode(subject);
        url = url + "&total=" + total;
        url = url + "&body=" + encode(body);
        url = url + "&member=" + encode(member);
        url = url + "&cuid=" + cuid;
        url = url + "&biz_no=" + bizNo;
        url = url + "&store_id=" + storeId;
        url = url + "&dynamicId=" + dynamicId;

        //第4步，添加签名
        Hashtable<String, String> dictParams = new Hashtable<String, String>();
        dictParams.put("dogNo", StringUtil.notNullString(dogNo));
        // Here the signed set also includes the barcode value dynamicId, on top of the six fields
        // the QR code request signs.
        dictParams.put("dynamicId", StringUtil.notNullString(dynamicId));
        dictParams.put("subject", StringUtil.notNullString(subject));
        dictParams.put("total", StringUtil.notNullString(total));
        dictParams.put("body", StringUtil.notNullString(body));
        dictParams.put("member", StringUtil.notNullString(member));
        dictParams.put("cuid", StringUtil.notNullString(cuid));
        url = url + "&sign=" + genSign(dictParams);

        //第5步，请求数据
        CommandHttpHelper.getHttpClient().get(context, url, responseHandler);
    }

    /**
     * 微信会员卡支付
     *
     * @param context 上下文对象
     * @param card     会员卡卡号
     * @param total    金额
     * @param dogNo    商户号
     * @param subject  商品名称
     * @param body     订单描述
     * @param secret   消费密码
     * @param score    使用积分
     * @return 无具体返回值
     */
    public static void requestPayYccyWxCard(Context context, String card, String total,
                                            String dogNo, String subject, String body,
                                            String secret, String score,
                                            AsyncHttpResponseHandler responseHandler) {
        //第1步，设置基本url
        String url = Url_YccyWxCard;

        //第2步，设置命令
        url = url + "?cmd=cardPayS";

        //第3步，添加参数
        url = url + "&card=" + card;
        url = url + "&total=" + total;
        url = url + "&partner=" + dogNo;
        url = url + "&subject=" + encode(subject);
        url = url + "&body=" + encode(body);
        // cuid, barcode and ext go out as empty values and are not signed.
        url = url + "&cuid=";
        url = url + "&barcode=";
        url = url + "&secret=" + secret;
        url = url + "&score=" + score;
        url = url + "&ext=";

        //第4步，添加签名
        Hashtable<String, String> dictParams = new Hashtable<String, String>();
        // dogNo is signed under the key partner, the same name it carries in the query, alongside
        // card, score, secret, subject and total.
        dictParams.put("card", StringUtil.notNullString(card));
        dictParams.put("partner", StringUtil.notNullString(dogNo));
        dictParams.put("score", StringUtil.notNullString(score));
        dictParams.put("secret", StringUtil.notNullString(secret));
        dictParams.put("subject", StringUtil.notNullString(subject));
        dictParams.put("total", StringUtil.notNullString(total));
        url = url + "&sign=" + genSign(dictParams);

        //第5步，请求数据
        CommandHttpHelper.getHttpClient().get(context, url, responseHandler);
    }

    //交易结果查询
    public static void requestPayQuery(Context context, boolean isAli,
                                       String dogNo, String cuid,
                                       String outTradeNo, AsyncHttpResponseHandler responseHandler) {
        // As in the payment requests, an empty cuid is replaced here by a newly generated number.
        if (StringUtil.isEmptyString(cuid)) {
            cuid = genClientTradeNo(dogNo);
        }

        //第1步，设置基本url
        String url = Url_Alipay;
        if (!isAli) {
            url = Url_Wxpay;
        }

        //第2步，设置命令
        url = url + "?ActionCmd=Query2";
        url = url + "&xml=y";

        //第3步，添加参数
        url = url + "&dogNo=" + dogNo;
        url = url + "&out=" + outTradeNo;
        url = url + "&cuid=" + cuid;
        url = url + "&cuidold=";

        //第4步，添加签名
        Hashtable<String, String> dictParams = new Hashtable<String, String>();
        dictParams.put("dogNo", StringUtil.notNullString(dogNo));
        dictParams.put("out", StringUtil.notNullString(outTradeNo));
        // cuidold is sent empty and is still signed, so cuidold= takes part in the sorted string.
        dictParams.put("cuidold", StringUtil.emptyString());
        dictParams.put("cuid", StringUtil.notNullString(cuid));
        url = url + "&sign=" + genSign(dictParams);

        //第5步，请求数据
        CommandHttpHelper.getHttpClient().get(context, url, responseHandler);
    }

    //参数排序，然后生成md5签名
    public static String genSign(Hashtable dictParams) {
        // Example: {total=10.00, cuid=AB1, dogNo=M7} sorts into cuid, dogNo, total and joins as
        // cuid=AB1&dogNo=M7&total=10.00. That lowercases to cuid=ab1&dogno=m7&total=10.00, and the
        // key suffix is appended before Md5Util hashes it.
        String strUrl = StringUtil.emptyString();
        Set hashSet = dictParams.entrySet();

        //转换成数组和集合相关操作（list）
        @SuppressWarnings("unchecked")

        Map.Entry[] strArray = (Map.Entry[]) hashSet.toArray(new Map.Entry[hashSet.size()]);
        //按照Key值来排序，升序排列
        Arrays.sort(strArray, new Comparator() {
            // Keys are compared with String.compareTo by character code before any lowercasing, so
            // dogNo sorts before dynamicId because o precedes y.
            @Override
            public int compare(Object lhs, Object rhs) {
                Object k1 = ((Map.Entry) lhs).getKey();
                Object k2 = ((Map.Entry) rhs).getKey();

                return ((Comparable) k1).compareTo(k2);
            }
        });

        //遍历排序后的参数
        int i = 0;
        for (Map.Entry<String, String> entity : strArray) {
            // Only the first pair goes in without a leading ampersand, and an empty table leaves
            // the string empty.
            if (i == 0) {
                strUrl = strUrl + entity.getKey() + "=" + entity.getValue();
            } else {
                strUrl = strUrl + "&" + entity.getKey() + "=" + entity.getValue();
            }
            i++;
        }

        //转换成小写形式
        strUrl = strUrl.toLowerCase();

        //生成待加密字符串
        strUrl = strUrl + "&key=SIGN_KEY_PLACEHOLDER";

        //生成签名
        return Md5Util.getMD5Code(strUrl);
    }

    //生成客户交易编号
    public static String genClientTradeNo(String dogNo) {
        // The random part runs from 0 to 999 with no padding, so lengths vary. For example, M7 at
        // 1234567890123 ms with 42 gives M7123456789012342, and a null dogNo becomes the text null
        // through concatenation.
        return dogNo + System.currentTimeMillis() + new Random().nextInt(1000);
    }

    public static String genClientTradeNo() {
        // The leading empty string forces string concatenation, so the milliseconds and the random
        // number are joined as text rather than added.
        return "" + System.currentTimeMillis() + new Random().nextInt(1000);
    }

    //获取当前时间戳（yyyyMMddHHmmss）
    public static String getLakalaTimeStamp() {
        Date nowTime = new Date();
        // Formats with the default time zone into 14 digits, from year down to second.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        return time.format(nowTime);
    }

}
