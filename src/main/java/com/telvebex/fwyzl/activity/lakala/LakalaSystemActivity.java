/*
 * Reads the terminal serial number from the device system service and returns it to the caller at
 * once. actionStartForResult launches the screen, and when onDeviceConnected gets the service it
 * stores it in systemInf, reads the serial number, and always calls close. close finishes with
 * RESULT_OK and the serial number in the "terminalSn" extra, which callers read back with the
 * static getTerminalSn(Intent). If the service lookup throws before the read, the extra is null.
 * If the read itself fails, the extra is an empty string.
 */
package com.telvebex.fwyzl.activity.lakala;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.system.AidlMerListener;
import com.lkl.cloudpos.aidl.system.AidlSystem;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

/**
 * 拉卡拉
 *
 */
public class LakalaSystemActivity extends LakalaBaseActivity {

    /**
     * Serial number returned to the caller. It stays null if onDeviceConnected fails before
     * getTerminalSn runs.
     */
    private String terminalSn;
    private AidlSystem systemInf = null;

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, LakalaSystemActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Static helper for the caller's onActivityResult. It needs a non-null Intent and returns null
     * when the extra is missing.
     */
    public static String getTerminalSn(Intent data) {
        return data.getStringExtra("terminalSn");
    }

    private void initIntent() {
        Intent intent = getIntent();
    }

    /**
     * Always reports RESULT_OK, even when no serial number was read. Callers must check the value
     * itself, not the result code.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("terminalSn", this.terminalSn);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lakala_system);
        hideKeyboard();
        initIntent();
    }

    @Override
    public void onDeviceConnected(AidlDeviceService serviceManager) {
        try {
            this.systemInf = AidlSystem.Stub.asInterface(serviceManager.getSystemService());
            this.terminalSn = getTerminalSn();
        } catch (RemoteException e) {
        } catch (Exception e) {

        } finally {
            // The finally block ensures the activity returns a result whatever the service lookup
            // does.
            close();
        }
    }

    @Override
    public void onBindState(boolean stillAvailable) {
        // A lost binding finishes without calling setResult, so the caller receives Activity's
        // default RESULT_CANCELED.
        if (!stillAvailable)
            finish();
    }

    /**
     * Both callback methods are empty, so the merchant number and name are received and dropped.
     * Only RemoteException is caught here.
     */
    public void getMerNum() {
        try {
            this.systemInf.getMerMsg(new AidlMerListener.Stub() {
                @Override
                public void onFail(int code) throws RemoteException {
                }

                @Override
                public void onSuccess(String merNo, String merName) throws RemoteException {
                }
            });
        } catch (RemoteException e) {
        }
    }

    public String getTerminalSn() {
        String serialNo;
        try {
            // Yields an empty string both before the service is connected and when the remote call
            // fails, never null from those two paths. The other getters below follow the same
            // rule.
            serialNo = this.systemInf == null ? StringUtil.emptyString() : this.systemInf.getSerialNo();
        } catch (RemoteException e) {
            serialNo = StringUtil.emptyString();
        }
        return serialNo;
    }

    public String getIMSI() {
        String IMSI;
        try {
            IMSI = this.systemInf == null ? StringUtil.emptyString() : this.systemInf.getIMSI();
        } catch (RemoteException e) {
            IMSI = StringUtil.emptyString();
        }
        return IMSI;
    }

    public String getIMEI() {
        String IMEI;
        try {
            IMEI= this.systemInf == null ? StringUtil.emptyString() : this.systemInf.getIMEI();
        } catch (RemoteException e) {
            IMEI = StringUtil.emptyString();
        }
        return IMEI;
    }

    public String getAndroidOsVersion() {
        String androidOsVersion;
        try {
            androidOsVersion = this.systemInf == null ? StringUtil.emptyString() : this.systemInf.getAndroidOsVersion();
        } catch (RemoteException e) {
            androidOsVersion = StringUtil.emptyString();
        }
        return androidOsVersion;
    }
}
