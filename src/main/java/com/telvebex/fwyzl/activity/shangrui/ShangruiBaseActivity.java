/*
 * Binds to an external printer service and reports the outcome to subclasses through onConnected.
 * Binding starts in onResume. A successful connection, a failed bind call, an exception while
 * binding or a later disconnect each end in onConnected, always with an empty message. The proxy
 * obtained on connection is kept in a private field, and onDestroy clears it and releases the
 * binding.
 */
package com.telvebex.fwyzl.activity.shangrui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import printer.PrinterService;
import app.util2.StringUtils;

public abstract class ShangruiBaseActivity extends BaseDialogActivity{
    private PrinterService printerService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Reports only when both the binder and the proxy built from it are non-null;
            // otherwise nothing is reported.
            if (service != null) {
                printerService = PrinterService.Stub.asInterface(service);
                if(printerService != null) {
                    ShangruiBaseActivity.this.onConnected(true, printerService, StringUtils.emptyString());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Passes the last proxy, which may still be non-null, together with connected=false.
            ShangruiBaseActivity.this.onConnected(false, printerService, StringUtils.emptyString());
        }
    };

    public void bindService(){
        try {
            Intent intent = new Intent();
            intent.setClassName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service" +
                    ".PrinterService");
            boolean result = bindService(intent , serviceConnection, Context.BIND_AUTO_CREATE);
            // A false return means the service was not bound, so the connection callbacks will not
            // fire and the failure is reported directly here.
            if (!result){
                ShangruiBaseActivity.this.onConnected(result, printerService, StringUtils.emptyString());
            }
        } catch (Exception e) {
            ShangruiBaseActivity.this.onConnected(false, printerService, StringUtils.emptyString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            printerService = null;
            // Unbinding throws when no binding is registered, for example after a failed bind, and
            // that exception is swallowed.
            unbindService(serviceConnection);
        } catch (Exception e) {
            // No need to do anything here
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the activity starts another bind attempt.
        bindService();
    }

    public abstract void onConnected(boolean connected, PrinterService printerService, String msg);
}
