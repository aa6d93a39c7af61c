/*
 * Checks the server for a newer app version and announces the result on the default EventBus as an
 * UpdateEvent. A static flag keeps a second check from starting while one is still in flight, and
 * both HTTP callbacks clear it. The event is posted only if the update carries no identity or the
 * identity equals this device's unique number; otherwise nothing is posted.
 */
package com.telvebex.fwyzl.bll;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.domain.UpdateInfo;
import com.telvebex.core.net.Updater;
import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.event.UpdateEvent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class FWYZLUpdater {
    /**
     * Set before the request and reset in onSuccess and onFailure, so calls made while a check is
     * pending return without doing anything.
     */
    private static boolean isCheckingNewVersion = false;

    public static void checkNewVersion(final Context context) {
        if (!isCheckingNewVersion) {
            isCheckingNewVersion = true;
            Updater.checkFWYZLUpdateInfo(context, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    isCheckingNewVersion = false;
                    UpdateInfo info = UpdateInfo.parseUpdateInfo(responseBody);
                    UpdateEvent event = new UpdateEvent();
                    event.setUpdateInfo(info);
                    // An empty identity means the update applies to every device, so the event is
                    // posted at once.
                    if (StringUtil.isEmptyString(info.getIdentity())) {
                        EventBus.getDefault().post(event);
                        return;
                    }
                    // A non-empty identity limits the update to the device whose unique number
                    // matches it exactly.
                    if (CommonUtil.getUniqueNo(context).equals(info.getIdentity())) {
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    isCheckingNewVersion = false;
                }
            });
        }
    }
}
