/*
 * Binds to the device service found by the action "nld_cloudpos_device_service" on every resume
 * and passes the resulting AidlDeviceService to subclasses through onDeviceConnected. onBindState
 * tells subclasses whether the bind call was accepted; it gets false when binding throws or the
 * connection is lost. The connection is unbound in onDestroy, and any unbind error is ignored.
 */
package com.telvebex.fwyzl.activity.newland;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvovan.cloudpos.aidl.AidlDeviceService;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import app.util2.AndroidUtils;

public abstract class NewlandBaseActivity extends BaseDialogActivity {

    // 连接结果回调。
    public abstract void onDeviceConnected(AidlDeviceService deviceService);

    // 绑定动作状态回调。
    public abstract void onBindState(boolean bindSuccess);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, so onDeviceConnected is not called in that case.
            if (service != null) {
                AidlDeviceService deviceService = AidlDeviceService.Stub.asInterface(service);
                onDeviceConnected(deviceService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onBindState(false);
        }
    };

    public void bindService() {
        try {
            Intent intent = new Intent();
            intent.setAction("nld_cloudpos_device_service");
            //这里判断服务绑定是否成功
            // Since Android 5.0 an implicit service intent throws, so it is made explicit first.
            boolean bindSuccess = bindService(new Intent(AndroidUtils.getExplicitIntent(this, intent)), serviceConnection, Context.BIND_AUTO_CREATE);
            // This reports only whether the bind request was accepted; the device itself arrives
            // later in onServiceConnected.
            onBindState(bindSuccess);
        } catch (Exception e) {
            onBindState(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            //这里注意解绑
            unbindService(serviceConnection);
        } catch (Exception e) {
            //unbind error
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Binding is repeated on every resume, each time with the same connection object.
        bindService();
    }
}
