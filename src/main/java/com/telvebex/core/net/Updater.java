/*
 * Fetches update descriptor XML for one of two apps from fixed URLs with the client shared by
 * CommandHttpHelper, leaving the reply to the caller's handler.
 */
package com.telvebex.core.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class Updater {

    //更新地址
    public static final String Update_Android_SKZL = "http://www.vendor.example/update/update_android_skzl.xml";
    public static final String Update_Android_FWYZL = "http://www.vendor.example/update/update_android_fwyzl.xml";

    //检查是否有更新
    public static void checkSKZLUpdateInfo(Context context,
                                      AsyncHttpResponseHandler responseHandler) {
        CommandHttpHelper.getHttpClient().get(context, Update_Android_SKZL, responseHandler);
    }

    //检查是否有更新
    public static void checkFWYZLUpdateInfo(Context context,
                                           AsyncHttpResponseHandler responseHandler) {
        CommandHttpHelper.getHttpClient().get(context, Update_Android_FWYZL, responseHandler);
    }


}
