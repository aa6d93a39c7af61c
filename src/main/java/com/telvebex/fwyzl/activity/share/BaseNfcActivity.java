/*
 * Base activity that owns an optional NFC reader and forwards Android lifecycle events and
 * card-read results to it. initNfcManager uses AppConfig to decide whether a reader is needed at
 * all. createNfcManager then picks NfcCardReader for one device family and NfcReader for the rest.
 * initNfcIfEnabled starts the chosen reader when NFC is switched on. onResume, onPause and
 * onNewIntent are relayed to the reader, and a failed card read schedules a retry one second
 * later. Most helpers do nothing when no reader was created.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.Intent;
import android.os.Handler;

import com.telvebex.fwyzl.config.AppConfig;

import app.cardreader.NfcCardReader;
import app.cardreader.NfcReader;
import app.nfc.NfcListener;
import app.nfc.NfcView;

/**
 * Nfc Activity基类
 */
public abstract class BaseNfcActivity extends BaseActivity implements NfcListener {
    /**
     * Stays null unless initNfcManager or createNfcManager builds it. Most methods below check for
     * null and then do nothing.
     */
    private NfcView nfcManager;

    protected void releaseNfc() {
        if (nfcManager != null) {
            nfcManager.onDestroy();
        }
    }

    /**
     * Returns false without asking the hardware when no reader exists, so an activity that never
     * created a reader treats NFC as unsupported.
     */
    protected boolean isDeviceSupportNfc() {
        if (nfcManager != null) {
            return nfcManager.deviceSupportNfc();
        }
        return false;
    }

    /**
     * Starts NFC only when a reader exists and nfcEnable reports true. NfcCardReader first needs
     * connectSMPService. Both branches then call initNfc.
     */
    protected void initNfcIfEnabled() {
        if (nfcManager != null && nfcManager.nfcEnable()) {
            if (nfcManager instanceof NfcCardReader) {
                nfcManager.connectSMPService();
                nfcManager.initNfc();
            } else {
                nfcManager.initNfc();
            }
        }
    }

    /**
     * Returns the existing reader if there is one, so the AppConfig choice is made only on the
     * first call.
     */
    protected NfcView createNfcManager(AppConfig appConfig) {
        if (nfcManager != null) {
            return nfcManager;
        }
        if (appConfig.isShangmiFinanceDevice()) {
            nfcManager = new NfcCardReader(this, this, this);
        } else {
            nfcManager = new NfcReader(this, this, this);
        }
        return nfcManager;
    }

    /**
     * Creates a reader only when AppConfig supports NFC and the device is one of the four kinds
     * checked. Otherwise it returns the current field, which may be null.
     */
    protected NfcView initNfcManager(AppConfig appConfig) {
        if (appConfig.supportNfcFunc()) {
            if (appConfig.isShangMiDevice() || appConfig.isMobile()
                    || appConfig.isShangruiDevice() || appConfig.isiPosDevice()) {
                createNfcManager(appConfig);
            }
        }
        return nfcManager;
    }

    protected boolean isNfcEnabled() {
        if (nfcManager != null) {
            return nfcManager.nfcEnable();
        }
        return false;
    }

    protected void openNfcSettings() {
        if (nfcManager != null) {
            // Request code 16 must match the check in onActivityResult, which reinitialises NFC
            // when the user comes back from the settings screen.
            nfcManager.openSytemNFCSetting(16);
        }
    }

    public void retryReadCard() {
        if (nfcManager != null) {
            nfcManager.retryRead();
        }
    }

    protected void trySetForegroundDispatch() {
        if (nfcManager != null) {
            nfcManager.trySetNfcAdapterEnableForegroundDispatch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the code that openNfcSettings passes, and openNfcSettings runs only when a
        // reader exists.
        if (requestCode == 16) {
            nfcManager.initNfc();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent so that later getIntent calls see the new tag intent
        // instead of the launch intent.
        setIntent(intent);
        if (nfcManager != null) {
            nfcManager.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcManager != null) {
            nfcManager.onPause();
        }
    }

    @Override
    public void onReadCardIdFailed() {
        // A failed read is retried after 1000 ms. The Handler is created inside runOnUiThread, so
        // it binds to the main looper even if this callback arrives on another thread.
        if (nfcManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nfcManager.retryRead();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Left empty so each subclass decides what to do with the card id.
     */
    @Override
    public void onReadCardIdSuccess(String cardId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcManager != null) {
            nfcManager.onResume();
        }
    }

    @Override
    public void showTip(String tip) {
        // Any tip the reader reports is shown as a toast.
        showLongOrShortToast(tip);
    }
}
