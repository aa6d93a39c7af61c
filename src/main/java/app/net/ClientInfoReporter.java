/*
 * Reports this device's client details to a menu server by building a GET query string and handing
 * it to one shared HttpHelper as an asynchronous request. The tag given to reportClientInfo is the
 * handle that cancelReportClientInfo later uses to cancel that request. The public numeric fields
 * are mutable statics holding the values 401 to 406.
 */
package app.net;

import android.content.Context;
import android.net.Uri;

import com.telvebex.core.net.HttpHelper;

import app.util2.AndroidUtils;
import app.util2.StringUtils;

/* 上传客户端运行信息 */
public class ClientInfoReporter {

    public static int errorCode401 = 401;
    public static int errorCode402 = 402;
    public static int errorCode403 = 403;
    public static int errorCode404 = 404;
    public static int errorCode405 = 405;
    public static int errorCode406 = 406;

    /**
     * One helper serves every call in this class, so cancelling by tag reaches any request started
     * here with that tag.
     */
    private static HttpHelper apiHelper = HttpHelper.getApiServiceOKHttpHelperInstance();

    public static void cancelReportClientInfo(Object tag) {
        apiHelper.cancel(tag);
    }

    /**
     * @param tag           Http-Request-Tag
     * @param context       Context
     * @param partner       合作伙伴
     * @param storeName     门店名称
     * @param longitude     经度
     * @param latitude      纬度
     * @param svrVersion    服务器版本号
     * @param clientType    客户端类型
     * @param callback      请求回调
     */
    public static void reportClientInfo(Object tag, Context context, String partner, String storeName, String longitude, String latitude,
                                        String svrVersion, int clientType, HttpCallback callback) {
        String url = "http://www.menuserver.example/menu/api/ExClientInfo.aspx";
        // The unique number is appended without Uri.encode, unlike the text fields that follow.
        url = url + "?unique=" + AndroidUtils.getUniqueNo(context);
        // Each text value goes through StringUtils.notNullString and then Uri.encode, so
        // characters such as spaces or & in a store name stay inside their own parameter.
        url = url + "&partner=" + Uri.encode(StringUtils.notNullString(partner));
        url = url + "&storename=" + Uri.encode(StringUtils.notNullString(storeName));
        url = url + "&longitude=" + Uri.encode(StringUtils.notNullString(longitude));
        url = url + "&latitude=" + Uri.encode(StringUtils.notNullString(latitude));
        url = url + "&svrVersion=" + Uri.encode(StringUtils.notNullString(svrVersion));
        url = url + "&clientVersion=" + AndroidUtils.getVersionCode(context);
        // clientType is an int, so it is appended as plain decimal digits, for example
        // clientType=2.
        url = url + "&clientType=" + clientType;
        // The tag is passed along so cancelReportClientInfo can stop this request, together with
        // the name GB2312.
        apiHelper.startAsyncGetRequest(tag, url, "GB2312", callback);
    }
}
