/*
 * Sends one GET that reports a device identifier, store details, the app version code and a client
 * type code to a fixed endpoint, and the reply is not used here. The ClientType fields hold the
 * numeric codes that a caller passes as clientType.
 */
package com.telvebex.core.net;

import android.content.Context;
import android.net.Uri;

import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;

public class Reporter {

    //报告客户端扩展信息
    private static final String Url_ExClientInfo = "http://www.vendor.example/menu/api/ExClientInfo.aspx";

    //客户端类型
    public static int ClientTypeMenuiPad = 1;           //点菜宝iPad端
    public static int ClientTypeMenuAndroidPad = 2;     //点菜宝Android平板端

    public static int ClientTypeSKZLAndroid_Phone = 301;  //商可赚了Android手机版
    public static int ClientTypeSKZLAndroid_Lakala = 302;  //商可赚了Android拉卡拉版
    public static int ClientTypeSKZLAndroid_ShangMi = 303;  //商可赚了Android商米版

    public static int ClientTypeFWYZLAndroid_Phone = 401;  //服务员赚了Android手机版
    public static int ClientTypeFWYZLAndroid_Lakala = 402;  //服务员赚了Android拉卡拉版
    public static int ClientTypeFWYZLAndroid_ShangMi = 403;  //服务员赚了Android商米版

    /**
     * 报告客户端扩展信息
     *
     * @param context       上下文参数
     * @param partner       商家编号
     * @param storeName     门店名称
     * @param longitude     经度
     * @param latitude      纬度
     * @param svrVersion    服务器版本号
     * @param clientType    客户端类型 1 IOS点菜宝客户端
     *                      2 Android平板点菜宝
     */
    public static void reportExClientInfo(Context context,
                                          String partner,
                                          String storeName,
                                          String longitude,
                                          String latitude,
                                          String svrVersion,
                                          int clientType) {
        //第1步，设置基本url
        String url = Url_ExClientInfo;

        //第2步，添加参数
        url = url + "?unique=" + CommonUtil.getUniqueNo(context);
        url = url + "&partner=" + Uri.encode(StringUtil.notNullString(partner));
        url = url + "&storename=" + Uri.encode(StringUtil.notNullString(storeName));
        url = url + "&longitude=" + Uri.encode(StringUtil.notNullString(longitude));
        url = url + "&latitude=" + Uri.encode(StringUtil.notNullString(latitude));
        url = url + "&svrVersion=" + Uri.encode(StringUtil.notNullString(svrVersion));
        url = url + "&clientVersion=" + CommonUtil.getVersionCode(context);
        url = url + "&clientType=" + clientType;

        //第3步，请求数据
        HttpHelper.getApiServiceOKHttpHelperInstance().startAsyncGetRequest(context, url, null);
    }

}
