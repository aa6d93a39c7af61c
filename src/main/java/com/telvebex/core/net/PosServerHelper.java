/*
 * Posts an XML command as form field xmlFile to a fixed POS server address through the client
 * shared by CommandHttpHelper, so it needs no setUp call.
 */
package com.telvebex.core.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Hashtable;

public class PosServerHelper {
    //POS监听服务器的默认地址
    private static final String POS_SERVER_URL = "http://www.vendor.example:8031";

    public static void sendPosServerCommand(Context context, String xmlFile,
                                            AsyncHttpResponseHandler responseHandler) {
        //设置参数
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Hashtable rejects null values, so a null xmlFile throws before any request is sent.
        params.put("xmlFile", xmlFile);

        //请求数据
        CommandHttpHelper.getHttpClient().post(context, POS_SERVER_URL, new RequestParams(params), responseHandler);
    }


}
