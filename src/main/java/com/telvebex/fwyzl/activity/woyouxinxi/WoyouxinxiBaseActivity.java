/*
 * Binds the activity to a printer service through an intent action and hands the binder, converted
 * by the generated stub, to subclasses. Every onResume starts a bind, and the bind call's boolean
 * result goes to onBindState. The printer interface itself only arrives later, through
 * onServiceConnected and onDeviceConnected. If the first bind attempt throws, retryBindService
 * makes a second attempt with the package set on the intent, and onDestroy unbinds.
 */
package com.telvebex.fwyzl.activity.woyouxinxi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import app.util2.AndroidUtils;

import printer.PrinterService;

public abstract class WoyouxinxiBaseActivity extends BaseDialogActivity {

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, so onDeviceConnected is not called and subclasses get no
            // interface from this connection.
            if (service != null) {
                PrinterService printService = PrinterService.Stub.asInterface(service);
                WoyouxinxiBaseActivity.this.onDeviceConnected(printService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WoyouxinxiBaseActivity.this.onBindState(false);
        }
    };

    public abstract void onDeviceConnected(PrinterService printService);

    public abstract void onBindState(boolean isSuccess);

    public void bindService() {
        try {
            Intent intent = new Intent();
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            // A true result only means the bind was requested; the interface is delivered
            // asynchronously to onServiceConnected.
            boolean result = this.bindService(new Intent(AndroidUtils.getExplicitIntent(this, intent)), serviceConnection, Context.BIND_AUTO_CREATE);
            onBindState(result);

        } catch (Exception ex) {
            retryBindService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception ex) {
            // the service may never have been bound
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindService();
    }

    public void retryBindService() {
        try {
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            boolean result = this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            onBindState(result);
        } catch (Exception ex) {
            onBindState(false);

        }
    }

}
