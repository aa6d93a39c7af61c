/*
 * Base activity that binds to the iPos printer service and passes the outcome to subclasses
 * through two abstract callbacks. A bind is started on each resume, and the bind call's return
 * value is reported through onBindState. Once the service connects, its binder is wrapped as a
 * printer interface and handed to onDeviceConnected. A lost connection is also reported to
 * onBindState as a failure, and onDestroy unbinds, ignoring any error.
 */
package com.telvebex.fwyzl.ui.ipos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.printer.aidl.IPosPrinterService;
import com.telvebex.fwyzl.ui.share.BaseActivity;

/**
 * 绑定打印服务，连接打印机
 */

public abstract class IPosBaseActivity extends BaseActivity {
    public abstract void onBindState(boolean success);

    public abstract void onDeviceConnected(IPosPrinterService iPosPrinterService);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                IPosPrinterService printerService = IPosPrinterService.Stub.asInterface(service);
                onDeviceConnected(printerService);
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
            intent.setPackage("com.iposprinter.iposprinterservice");
            intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
            boolean res = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            onBindState(res);
        } catch (Exception ex) {
            onBindState(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so a screen that comes back to the foreground binds again
        // with the same connection object.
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
