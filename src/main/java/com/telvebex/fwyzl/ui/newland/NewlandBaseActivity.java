/*
 * Base activity that binds to a device service by its action name and passes the connected service
 * to subclasses. Each resume starts a bind and reports the bind call's return value through
 * onBindState. On connection, the binder is wrapped as the device-service interface and handed to
 * onDeviceConnected. A disconnection is reported as a failed bind, and onDestroy unbinds, ignoring
 * any error.
 */
package com.telvebex.fwyzl.ui.newland;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvovan.cloudpos.aidl.AidlDeviceService;
import com.telvebex.fwyzl.ui.share.BaseActivity;

/**
 * 绑定设备服务，连接设备
 */

public abstract class NewlandBaseActivity extends BaseActivity {
    public abstract void onBindState(boolean success);

    public abstract void onDeviceConnected(AidlDeviceService aidlDeviceService);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                AidlDeviceService aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
                onDeviceConnected(aidlDeviceService);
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
            // Unlike the iPos binding, this intent names only an action and no package.
            intent.setAction("nld_cloudpos_device_service");
            boolean res = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            onBindState(res);
        } catch (Exception ex) {
            onBindState(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception ignored) {

        }
    }
}
