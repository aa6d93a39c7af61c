/*
 * NFC reading contract driven by Activity lifecycle calls and new intents, with support and enable
 * checks, setup, retry, foreground dispatch, opening system settings and a service connection.
 */
package app.nfc;

import android.content.Intent;

import app.version.BasePresenter;

public interface NfcView extends BasePresenter {
    void onNewIntent(Intent it);

    void onResume();

    void onPause();

    @Override
    void onDestroy();

    boolean nfcEnable();

    boolean initNfc();

    boolean deviceSupportNfc();

    void retryRead();

    void trySetNfcAdapterEnableForegroundDispatch();


    void openSytemNFCSetting(int requestOpenSystemSettingCode);

    void connectSMPService();
}
