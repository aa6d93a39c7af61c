/*
 * Callbacks for NFC card reads: tip text, the read card id, or failure.
 */
package app.nfc;

public interface NfcListener {
    void showTip(String tip);
    void onReadCardIdSuccess(String cardId);
    void onReadCardIdFailed();
}
