/*
 * Reads a card identifier from a contactless card through the payment SDK's card-reading service.
 * connectSMPService binds the SDK and stores its reader in the static cardReader; once that
 * connection is up, initNfc or onResume starts checkCard. When an RF card is found, control moves
 * to readCardId, which authenticates block 4, reads it, and reports the text through the
 * NfcListener. The connecting, pendingNfcCheck and checking flags order these calls: a check
 * requested before the connection exists is started from the connect callback, and checking stops
 * a second search from starting while one runs.
 */
package app.cardreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.AidlErrorCodeV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.util.Locale;

import app.R;
import app.nfc.NfcListener;
import app.nfc.NfcView;
import app.paysdk.PaySdkManager;
import app.util2.ByteStringUtils;
import app.util2.StringUtils;

public class NfcCardReader implements NfcView {

    private final Activity activity;
    private final NfcListener view;
    private Context context;
    private PaySdkManager paySdk;
    /**
     * Starts true and is cleared only by the connect callback. checkCard dereferences cardReader
     * without a null test, so callers check !connecting first.
     */
    private boolean connecting = true;
    /**
     * Static, so every instance shares the reader from the latest connect callback, and onDestroy
     * does not clear it.
     */
    public static ReadCardOptV2 cardReader;

    private byte[] authKey = new byte[0];
    /**
     * Set by initNfc and never cleared in this class. Once it is set, every later connect callback
     * and onResume starts a new search.
     */
    private boolean pendingNfcCheck = false;

    /**
     * Guard read by checkCard. Each card-check callback and each cancel resets it so that the next
     * search can start.
     */
    private boolean checking = false;

    public NfcCardReader(Context context, NfcListener view, Activity activity) {
        this.view = view;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void connectSMPService() {
        // Key that readCardId passes to authenticateBlock. It is replaced on each connect.
        authKey = ByteStringUtils.hexStringToByteArray("000000000000");
        paySdk = PaySdkManager.getInstance();
        paySdk.initPaySDK(activity, new PaySdkManager.ConnectListener() {
            @Override
            public void onConnectPaySDK() {
                try {
                    cardReader = paySdk.readCardOptV2;
                    connecting = false;
                    // If initNfc ran before the service connected, the deferred search starts
                    // here.
                    if (pendingNfcCheck) checkCard();
                } catch (Exception e) {
                    view.showTip(String.format(Locale.CHINA, "%s(%s-%d)", getString(R.string.fail_to_init_nfc_component), e.getMessage(), 8));
                }
            }

            @Override
            public void onDisconnectPaySDK() {
                // Marks the link as down, so initNfc and onResume stop starting searches until the
                // next connect callback.
                connecting = true;
                view.showTip(String.format("%s", getString(R.string.fail_to_connect_payment_service)));
            }
        });
    }

    @Override
    public boolean deviceSupportNfc() {
        return true;
    }

    @Override
    public boolean initNfc() {
        pendingNfcCheck = true;
        if (!connecting) checkCard();
        return true;
    }

    @Override
    public boolean nfcEnable() {
        return true;
    }

    @Override
    public void retryRead() {
        checkCard();
    }

    @Override
    public void onResume() {
        // Restarts the search that onPause cancelled, but only if NFC was initialised and the
        // service is connected.
        if (pendingNfcCheck && !connecting) {
            checkCard();
        }
    }

    @Override
    public void onPause() {
        if (cardReader != null) {
            try {
                // checking is reset only when the cancel call returns normally.
                cardReader.cancelCheckCard();
                checking = false;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        if (paySdk != null) {
            paySdk.destroyPaySDK();
        }
        if (cardReader != null) {
            try {
                // Powers the MIFARE card off before cancelling any search that is still pending.
                cardReader.cardOff(AidlConstants.CardType.MIFARE.getValue());
                cardReader.cancelCheckCard();
                checking = false;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void openSytemNFCSetting(int requestCode) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void trySetNfcAdapterEnableForegroundDispatch() {
    }

    /**
     * Starts one asynchronous MIFARE search with a timeout argument of 60. Every callback clears
     * checking first so that a later checkCard is not blocked. An RF card leads to readCardId,
     * while magnetic and IC cards only produce a tip tagged 1 or 2.
     */
    private void checkCard() {
        if (checking) {
            return;
        }
        checking = true;
        try {
            cardReader.checkCard(AidlConstants.CardType.MIFARE.getValue(), new CardCheckCallback() {

                @Override
                public void findRFCard(String s) {
                    checking = false;
                    readCardId();
                }

                @Override
                public void findMagCard(Bundle bundle) {
                    checking = false;
                    view.showTip(String.format(Locale.CHINA, "%s(%s-%d)", getString(R.string.nfc_label_min),
                            "MagCard", 1));
                }

                @Override
                public void findICCard(String s) {
                    checking = false;
                    view.showTip(String.format(Locale.CHINA, "%s(%s-%d)", getString(R.string.nfc_label_min),
                            "ICCard", 2));
                }

                @Override
                public void onError(int i, String s) {
                    checking = false;
                    // Searching starts again at once after an error. checking was cleared just
                    // above, so the guard lets this call through.
                    checkCard();
                    view.showTip(String.format(Locale.CHINA, "%s(%s-%d)", getString(R.string.fail_to_check_card), s, 3));
                }
            }, 60);

        } catch (Exception ex) {
            checking = false;
            // The number at the end of each tip identifies the failing step: here 4, a call that
            // threw before the search started.
            view.showTip(String.format(Locale.CHINA, "%s(%s-%d)", getString(R.string.fail_to_init_nfc_component), ex.getMessage(), 4));
        }
    }

    private String getString(int id) {
        return context.getString(id);
    }


    /**
     * Mifare 块认证，失败时提示并重新寻卡
     */
    private boolean authenticateBlock(int keyType, int blockIndex, byte[] key) {

        // Stays -1 when the remote call throws, so a RemoteException is reported as an
        // authentication failure whose message is looked up by AidlErrorCodeV2.
        int nResult = -1;
        try {
            nResult = cardReader.mifareAuth(keyType, blockIndex, key);
        } catch (RemoteException e) {
        }
        if (nResult == 0) {
            return true;
        } else {
            String errorMsg = AidlErrorCodeV2.valueOf(nResult).getMsg();
            String content = String.format(Locale.getDefault(), "%s:%d(%s)", getString(R.string.nfc_hint_auth_fail), nResult, errorMsg);
            String tip = String.format("%s", content);
            view.showTip(tip);
            // Restarts the search so that the next card presented can be tried.
            checkCard();
        }

        return false;
    }

    private int readBlock(int blockIndex, byte[] outData) {
        try {
            return cardReader.mifareReadBlock(blockIndex, outData);
        } catch (RemoteException e) {
            view.showTip(String.format(Locale.CHINA, "%s(%s-%d)", getString(R.string.fail_to_read_card), e.getMessage(), 6));
        }
        // Sentinel returned after a RemoteException. Because it is negative, readCardId's size < 0
        // test treats it as a read failure.
        return -123;
    }

    /**
     * 读Mifare Card
     */
    private void readCardId() {

        // Authenticates block 4 with key type 0 and authKey. On failure, authenticateBlock has
        // already shown its tip and restarted the search.
        if (authenticateBlock(0, 4, authKey)) {
            byte[] outData = new byte[128];
            int blockIndex = 4;
            int size = readBlock(blockIndex, outData);
            // Any count outside 0..16 is a failure, for example -123 from readBlock; a MIFARE
            // block holds 16 bytes.
            if (size < 0 || size > 16) {
                view.showTip(String.format(Locale.CHINA, "%s-%d", getString(R.string.nfc_hint_read_fail), 5));
                view.onReadCardIdFailed();
            } else {
                // The 128-byte buffer goes through byte2HexStringRemoveZero and toStringHex2, then
                // is null-guarded and trimmed. An empty result is reported as a card with no
                // number written, not as a read failure.
                String cardId = ByteStringUtils.byte2HexStringRemoveZero(outData);
                cardId = StringUtils.notNullString(ByteStringUtils.toStringHex2(cardId)).trim();
                if (StringUtils.isNullOrTrimEmpty(cardId)) {
                    view.showTip(getString(R.string.label_card_number_has_not_been_written));
                } else {
                    view.showTip(String.format("%s( %s )", getString(R.string.nfc_hint_read_card), cardId));
                    view.onReadCardIdSuccess(cardId);
                }
            }
        } else {
            view.showTip(String.format("%s", getString(R.string.nfc_hint_read_fail)));
            view.onReadCardIdFailed();
        }
    }
}
