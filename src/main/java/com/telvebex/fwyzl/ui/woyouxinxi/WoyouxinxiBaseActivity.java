/*
 * Gives subclasses a connection to the IWoyouService printer service. Each onResume builds an
 * intent with the service's action, turns it into an explicit intent through CommonUtil, and binds
 * it with BIND_AUTO_CREATE; onDestroy unbinds it. The subclass learns the binding outcome through
 * onBindState, which gets false on a refused bind, a thrown exception or a later disconnect. A
 * live binder reaches the subclass through onDeviceConnected as a typed proxy.
 */
package com.telvebex.fwyzl.ui.woyouxinxi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvebex.core.utils.CommonUtil;
import com.telvebex.fwyzl.ui.share.BaseActivity;

import woyou.aidlservice.jiuiv5.IWoyouService;

public abstract class WoyouxinxiBaseActivity extends BaseActivity {
    public static final String WOYOU_AIDLSERVICE_JIUIV5_IWOYOU_SERVICE = "woyou.aidlservice.jiuiv5.IWoyouService";

    //connection with IWoyouService
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onBindState(false);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // A null binder is ignored, so onDeviceConnected is only called with a non-null
            // service.
            if (iBinder != null) {
                IWoyouService woyouService = IWoyouService.Stub.asInterface(iBinder);
                onDeviceConnected(woyouService);
            }
        }
    };

    /**
     * 绑定服务
     */
    public void bindService() {
        try {
            Intent intent = new Intent();
            intent.setAction(WOYOU_AIDLSERVICE_JIUIV5_IWOYOU_SERVICE);
            intent = new Intent(CommonUtil.getExplicitIntent(WoyouxinxiBaseActivity.this, intent));
            // The returned flag only reports whether the bind request was accepted; the service
            // itself arrives later through conn.
            boolean isBind = bindService(intent, conn, Context.BIND_AUTO_CREATE);
            onBindState(isBind);
        } catch (Exception e) {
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
            unbindService(conn);
        } catch (Exception e) {
        }
    }

    public abstract void onBindState(boolean isBind);

    public abstract void onDeviceConnected(IWoyouService woyouService);

}
