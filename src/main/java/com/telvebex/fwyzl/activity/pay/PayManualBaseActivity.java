/*
 * Wires the keypad layout to the subclass's AmountKeypadView and gives subclasses small helpers
 * for the hint, the total, the card details and the card button, plus thin wrappers over the NFC
 * methods of BaseNfcActivity. bindUI must run after the content view is set. The key listeners
 * read keypadView only when a key is tapped, so the subclass must assign it before the first tap.
 * The helpers share hintText: resetInput clears it together with the keypad, and resetPayState
 * clears it and hides the card details. scheduleReset runs resetInput later.
 */
package com.telvebex.fwyzl.activity.pay;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseNfcActivity;
import com.telvebex.fwyzl.config.AppConfig;

import app.keypad.AmountKeypadView;
import app.util2.StringUtils;

/**
 * Keypad screen of the ShouKuan mode: the amount keys, the tender buttons, the member-card state
 * and the NFC card reader. The subclass creates keypadView and handles the tenders.
 */
public abstract class PayManualBaseActivity extends BaseNfcActivity {
    protected AmountKeypadView keypadView;
    protected Button wxButton, aliButton, cashButton, icCardButton, saasButton, citiaoButton;
    protected Button negativeButton;
    protected TextView resultText;
    protected TextView foodNameText;
    private TextView hintText;
    private TextView cardInfoText;
    private Button cardButton;

    public void bindUI() {
        wxButton = findViewById(R.id.btnWxPay);
        aliButton = findViewById(R.id.btnAliPay);
        cashButton = findViewById(R.id.btnCash);
        icCardButton = findViewById(R.id.btnIcPay);
        saasButton = findViewById(R.id.btnSaaS);
        citiaoButton = findViewById(R.id.btnCitiao);
        negativeButton = findViewById(R.id.btnNegative);
        resultText = findViewById(R.id.tvResult);
        foodNameText = findViewById(R.id.tvFoodName);
        hintText = findViewById(R.id.tvHint);
        cardInfoText = findViewById(R.id.tvCardInfo);
        cardButton = findViewById(R.id.btnLogin);

        // Each digit key carries its text in the view tag, e.g. "7" or ".".
        ViewGroup keys = findViewById(R.id.keypad);
        // The keypad is read two levels deep, as rows of keys. Each direct child of R.id.keypad is
        // cast to ViewGroup, so a child that is not a ViewGroup makes the cast throw.
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View key = row.getChildAt(j);
                // Children without a tag get no digit listener. Backspace, clear and the sign key
                // are wired by id below.
                if (key.getTag() != null) {
                    // The tag text goes to the keypad unchanged, so a key tagged "." sends ".".
                    key.setOnClickListener(v -> keypadView.onNumberOrDotClick(v.getTag().toString()));
                }
            }
        }
        findViewById(R.id.btnBackspace).setOnClickListener(v -> keypadView.onBackspacingClick());
        findViewById(R.id.btnClear).setOnClickListener(v -> keypadView.onClearAllClick());
        negativeButton.setOnClickListener(v -> keypadView.onNegativeSwitch());
    }

    protected void initPayConfig(AppConfig appConfig) {
        initNfcManager(appConfig);
    }

    protected void showHint(int resId) {
        hintText.setText(resId);
    }

    protected void scheduleReset(int delayMillis) {
        // Handler() with no argument binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the UI thread.
        new Handler().postDelayed(this::resetInput, delayMillis);
    }

    protected void resetInput() {
        // The hint is cleared before the keypad, so one call empties both.
        hintText.setText(StringUtils.emptyString());
        clearKeyboard();
    }

    protected void clearKeyboard() {
        keypadView.onClearAllClick();
    }

    protected void showTotal(String total) {
        resultText.setText(total);
    }

    protected void showCardDetails(String details) {
        cardInfoText.setText(details);
        // The details stay visible until resetPayState hides them.
        cardInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * The member-card button shows whether a card is attached and what pressing it does next.
     */
    protected void setCardStatus(boolean selected, int textResId) {
        cardButton.setText(textResId);
        cardButton.setSelected(selected);
    }

    /**
     * Drops what the last tender showed: the hint and the card details.
     */
    protected void resetPayState() {
        hintText.setText(StringUtils.emptyString());
        // GONE, not INVISIBLE, so the card line also gives up its space in the layout.
        cardInfoText.setVisibility(View.GONE);
    }

    protected boolean isNfcAvailable() {
        return isNfcEnabled();
    }

    protected void startNfcRead() {
        // NFC is initialised first, then foreground dispatch is set, so tags are routed to this
        // screen only after the reader is ready.
        initNfcIfEnabled();
        trySetForegroundDispatch();
    }

    protected void resumeCardRead() {
        retryReadCard();
    }

    protected void releaseResources() {
        releaseNfc();
    }
}
