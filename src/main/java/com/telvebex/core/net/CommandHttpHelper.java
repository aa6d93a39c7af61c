/*
 * Wraps one static AsyncHttpClient, which PayHelper, PosServerHelper and Updater also send their
 * requests through, and posts XML command strings as a GB2312 url-encoded form with a single
 * xmlFile field. The server address lives in the static Ip and Port fields that setUp fills. The
 * overload without a url builds its address from them, so setUp must run before it or the URL has
 * no host. Requests can be cancelled per Context or across the whole shared client.
 */
package com.telvebex.core.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import app.server.ServerResult;
import com.telvebex.core.utils.StringUtil;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommandHttpHelper {
    /**
     * Shared by every helper in this package, so cancelAllRequests on it also stops payment, POS
     * and update requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private CommandHttpHelper() {
    }

    public static AsyncHttpClient getHttpClient() {
        return client;
    }

    // param1 上下文对象
    public static void startPostRequest(Context context, String xmlCmd,
                                        AsyncHttpResponseHandler responseHandler) {
        startPostRequest(context, getBaseUrl(), xmlCmd, responseHandler);
    }

    public static void startPostRequest(Context context, String url, String xmlCmd,
                                        AsyncHttpResponseHandler responseHandler) {
        //设置参数
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("xmlFile", xmlCmd));

        HttpEntity entity = null;
        try {
            // The list holds one pair, so the body is xmlFile= followed by the XML percent-encoded
            // in GB2312.
            entity = new UrlEncodedFormEntity(pairList, "gb2312");
            client.post(context, url, entity, "application/x-www-form-urlencoded", responseHandler);
        } catch (UnsupportedEncodingException e) {
            // Reports the encoding failure straight to the caller's handler, on the calling
            // thread, with status -1, no headers and an error body built by ServerResult.
            responseHandler.onFailure(-1, null, ServerResult.genErrorResultString(e.getMessage()).getBytes(), e);
        }

    }

    public static void cancelRequest(Context context) {
        client.cancelRequests(context, true);
    }

    public static void canelAllRequest() {
        client.cancelAllRequests(true);
    }


    private static String Ip;
    private static String Port;

    public static void setUp(String ip, String port) {
        Ip = ip;
        Port = port;
    }

    //构建基本URL地址
    private static String getBaseUrl() {
        String url = StringUtil.emptyString();

        if (!StringUtil.isEmptyString(Ip)) {
            url = url + "http://" + Ip;
        }

        if (!StringUtil.isEmptyString(Port)) {
            url = url + ":" + Port;
        }

        return url;
    }


}
