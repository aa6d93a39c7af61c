/*
 * Shows the member card picked earlier in the order flow and charges the order's unpaid amount to
 * it. onCreate takes the card from the PayFlowManager order pay context. It can send an SMS code
 * first, then fills the views and creates the presenter. The pay button runs payWithCard, which
 * checks several conditions before calling the presenter. The presenter answers in
 * payByCardCallback, which on success stores the returned card back into the pay context and
 * starts a countdown that closes the dialog with RESULT_OK. payFinished controls back and cancel,
 * and paying stops a second request while one is pending.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.cardpay.CardPayPresenter;
import app.cardpay.CardPayView;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.PayFlowManager;
import app.sms.SmsService;
import app.pay2.PayUtil;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.YccyPayResponse;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import java.util.List;
import java.util.Locale;

import telvebex.model.system.Action;
import telvebex.model.system.IAction;
import telvebex.model.system.Rslt;

public class PopPaySaaSMbCardActivity extends BaseDialogActivity implements CardPayView {
    TextView cardNoView;

    TextView nameView;

    TextView balanceView;

    TextView scoreView;

    Button payButton;

    TextView discountView;

    TextView notPaidView;

    Button cancelButton;

    Button sendCodeButton;

    EditText smsCodeEdit;

    private FwyzlPosMbCard card;
    private boolean needSmsCode;
    private boolean payFinished;
    private CardPayPresenter payPresenter;
    private boolean paying;
    private String smsCode;
    private String cert;

    /**
     * The context is cast to Activity for startActivityForResult, so callers must pass an
     * Activity. cert goes through notNullString before it is stored as an extra.
     */
    public static void actionStartForResult(Context activity, boolean cardSaleNeedSmsCode, String cert, int requestCode) {
        Intent intent = new Intent(activity, PopPaySaaSMbCardActivity.class);
        intent.putExtra("cardSaleNeedSmsCode", cardSaleNeedSmsCode);

        intent.putExtra("cert", StringUtils.notNullString(cert));
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    /**
     * Back and the cancel button (through finishIfPaid) work only while payFinished is true.
     * payWithCard clears it when a request goes out, and payByCardCallback sets it again.
     */
    @Override
    protected boolean isBackAllowed() {
        return payFinished;
    }

    private void finishIfPaid() {
        if (isBackAllowed()) {
            finish();
        }
    }

    private void destroyPresenter() {
        if (payPresenter != null) {
            payPresenter.onDestroy();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // If the extra is absent, no SMS check is done.
        needSmsCode = intent.getBooleanExtra("cardSaleNeedSmsCode", false);
        cert = intent.getStringExtra("cert");
    }

    private void initPresenter() {
        if (payPresenter == null) {
            payPresenter = new presenter.CardPayPresenter(this, this);
        }
    }

    private void onCancelClick(View v) {
        finishIfPaid();
    }

    private void onPayButtonClick(View v) {
        payWithCard();
    }

    private void onSendCodeClick(View v) {
        sendSmsCode();
    }

    private void onDoneClick(View v) {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popactivity_pay_card);

        readIntentExtras();

        cardNoView = (TextView) findViewById(R.id.vt_card_no);
        nameView = (TextView) findViewById(R.id.vt_mb_name);
        balanceView = (TextView) findViewById(R.id.vt_card_amt);
        scoreView = (TextView) findViewById(R.id.vt_card_score);
        payButton = (Button) findViewById(R.id.btn_done);
        discountView = (TextView) findViewById(R.id.vt_mb_disc);
        notPaidView = (TextView) findViewById(R.id.vt_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        smsCodeEdit = (EditText) findViewById(R.id.edt_sms_code);
        // The header shows the order's outstanding amount before any payment is made here.
        notPaidView.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.app_not_paid_amount), PayFlowManager.getDefaultManager().getNotPaidAmountString()));
        cancelButton.setOnClickListener(this::onCancelClick);
        // This is the pay handler; showCardInfo replaces it with onDoneClick after a successful
        // payment.
        findViewById(R.id.btn_done).setOnClickListener(v -> onPayButtonClick(v));
        sendCodeButton.setOnClickListener(v -> onSendCodeClick(v));

        hideKeyboard();

        // The card must already be in the order pay context; without it the dialog closes at once.
        card = PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UsedCardInfo;
        if (card == null) {
            showLongToast(getString(R.string.app_used_card_info_none));
            finish();
            return;
        }

        // SMS mode needs the member's mobile number. A code is sent as soon as the dialog opens,
        // and the button stays visible for resending.
        if (needSmsCode) {
            if (StringUtils.isNullOrTrimEmpty(card.MbMobile)) {
                showLongToast(getString(R.string.dialog_none_of_mb_mobile));
                finish();
                return;
            }
            sendCodeButton.setVisibility(View.VISIBLE);
            sendSmsCode();
        }

        refreshCardViews();

        initPresenter();
        // Setting this lets the dialog be dismissed before any payment is attempted.
        payFinished = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyPresenter();
        // Releases the presenter and the countdown started in showCardInfo.
        cancelCountdown();
    }

    /**
     * Checks run in order: pay timeout, empty balance, wrong SMS code, then a request already in
     * flight. Only when all pass is the presenter called.
     */
    private void payWithCard() {
        if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
            showLongToast(R.string.app_not_receive_timeout);
            return;
        }

        // A balance below 0.0001 counts as empty.
        if (card.CardCurrAmt < 0.0001) {
            showLongOrShortToast(getString(R.string.dialog_card_balance_low));
            return;
        }

        // The trimmed input must equal the last code generated by sendSmsCode. smsCode is null
        // until a code has been generated, so the check fails before then.
        if (needSmsCode && !smsCodeEdit.getText().toString().trim().equals(smsCode)) {
            showLongOrShortToast(getString(R.string.dialog_sms_code_wrong));
            return;
        }

        // paying is cleared in payByCardCallback, so taps made while a request is pending are
        // ignored.
        if (paying) return;

        paying = true;

        double notPaid = PayFlowManager.getDefaultManager().getNotPaidAmount();
        double cardBalance = card.CardCurrAmt;
        double costAmt = card.CardCostAmt;
        // When balance plus cost amount is below the unpaid amount, balance minus cost is paid;
        // otherwise the full unpaid amount is paid. Example: balance 50, cost 10, unpaid 100 gives
        // 60 < 100, so 40 is paid. Balance 200, cost 0, unpaid 100 gives 100.
        double realPay = cardBalance + costAmt < notPaid ? (cardBalance - costAmt) : notPaid;

        // Each attempt gets a fresh trade number, passed as the coupon flow number.
        String couponFlowNo = PayUtil.genTradeNo();
        payFinished = false;
        showLoading();
        payPresenter.payByCard(
                application.getDatabase(),
                getAppConfig().DogNo, retainState, this.card.CardID, realPay + "",
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getMbDiscAmt(),
                couponFlowNo, "fwyzl", application.getLoginUser().getAccount(),
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getPosFlowNo(),
                application.getStoreInfo().getAppSerialId(), 0);
    }

    /**
     * The 6-digit code is made locally and sent to the member's mobile. payWithCard compares input
     * against this local copy, so each resend replaces the code that is accepted. The button stays
     * disabled until either callback enables it again on the UI thread.
     */
    private void sendSmsCode() {
        sendCodeButton.setEnabled(false);
        smsCode = PayUtil.generateNumberCode(6);
        SmsService.sendSmsVerifyCode(this, false, cert, card.MbMobile, smsCode, new ResponseCallback() {
            @Override
            public boolean onSuccess(String responseText, ResponseInfo responseInfo) {
                runOnUiThread(() -> enableSendButtonOnSuccess());
                // The response is parsed as an Rslt. Its business-success flag picks between the
                // sent toast and the failure toast with the server message.
                Rslt result = JsonParser.defaultInstance().fromJsonRsltObject(responseText, String.class);
                if (result.isDefaultBizSuccess()) {
                    showLongOrShortToast(String.format(Locale.getDefault(), "%s %s",
                            getString(R.string.dialog_sms_sent_to), card.MbMobile));
                } else {
                    showLongOrShortToast(String.format(Locale.getDefault(), "%s(%s)",
                            getString(R.string.dialog_sms_send_failed), result.getMessage()));
                }
                return false;
            }

            private void enableSendButtonOnSuccess() {
                sendCodeButton.setEnabled(true);
            }

            @Override
            public void onFailure(String errorText, Exception exception, ResponseInfo responseInfo) {
                showLongOrShortToast(String.format(Locale.getDefault(), "%s(%s)", getString(R.string.dialog_sms_send_failed), errorText));
                runOnUiThread(() -> enableSendButtonOnFailure());
            }

            private void enableSendButtonOnFailure() {
                sendCodeButton.setEnabled(true);
            }
        });
    }

    private void setOkResult() {
        Intent result = new Intent();
        setResult(RESULT_OK, result);
    }

    /**
     * Redraws every view from the current card. The card number is split into groups of 4
     * separated by spaces, and balance and score use 2 decimals. The discount comes from the
     * order's used payment info.
     */
    private void refreshCardViews() {
        nameView.setText(card.MbName);
        cardNoView.setText(StringUtils.splitStringWith(card.CardID, 4, ' ', true));
        balanceView.setText(NumberUtils.formatNum(card.CardCurrAmt, 2, false));
        scoreView.setText(NumberUtils.formatNum(card.CardCurrScore, 2, false));
        discountView.setText(PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getMbDiscAmt());
    }

    @Override
    public void payByCardCallback(boolean success, String message, FwyzlPosMbCard mbCard, String flowNo, YccyPayResponse response, int ocode, String ostring) {
        // Both flags are reset before the outcome is checked, so back and retry are unlocked after
        // success or failure. Success also needs a non-null card; otherwise a failure toast with
        // the message is shown.
        hideLoading();
        payFinished = true;
        paying = false;

        if (success&&mbCard!=null) {
            runOnUiThread(() -> showCardInfo(mbCard, message));
            return;
        }

        showLongOrShortToast(String.format(Locale.CHINA,"%s(%s)", getString(R.string.dialog_failed_to_pay), message));
    }

    /**
     * The card is replaced both here and in the pay context, so later steps see the balance after
     * payment. Cancel is hidden, resending is disabled, and the pay button now finishes with
     * RESULT_OK.
     */
    private void showCardInfo(FwyzlPosMbCard card, String message) {
        cancelButton.setVisibility(View.INVISIBLE);
        this.card = card;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UsedCardInfo = card;
        refreshCardViews();
        notPaidView.setText(String.format(Locale.CHINA,"%s(%s)", getString(R.string.dialog_card_pay_result),message));
        sendCodeButton.setEnabled(false);
        payButton.setOnClickListener(this::onDoneClick);

        // A count of 5. CountdownAction relabels the done button with each number, and
        // FinishAction returns RESULT_OK at the end.
        startCountdown(5, new CountdownAction(this), new FinishAction(this));
    }

    /**
     * Reached by tapping done or when the countdown ends; the result intent has no extras.
     */
    private void finishWithResult() {
        setOkResult();
        finish();
    }

    /**
     * This dialog acts only on payByCardCallback; the other CardPayView callbacks below do
     * nothing.
     */
    @Override
    public void payByCardEndCallback(boolean success, String msg, FwyzlPosMbCard card) {

    }

    @Override
    public void refundByCardCallback(boolean success, String message, int ocode) {

    }

    @Override
    public void getCardInfoFailed(String errorText, int ocode) {

    }

    @Override
    public void searchCardInfoCallback(boolean success, String resultString, List<FwyzlSearchCardInfo> cards) {

    }

    @Override
    public void getCardInfoSuccess(FwyzlPosMbCard mbCard, int ocode) {

    }

    @Override
    public void doCardSAndSubmitOrderPackSuccess(FwyzlPosMbCard card, int ocode) {

    }

    @Override
    public void doCardSAndSubmitOrderPackFailed(String message, String errorFlowContent, int ocode) {

    }

    /**
     * Static nested classes that hold the activity explicitly instead of capturing it implicitly.
     */
    private static class CountdownAction implements IAction.With1<Integer> {
        final PopPaySaaSMbCardActivity activity;

        CountdownAction(PopPaySaaSMbCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void doAction(Integer num) {
            activity.payButton.setText(String.format(Locale.getDefault(), "%s(%d)", activity.getString(R.string.popup_btn_done), num));
        }
    }

    private static class FinishAction extends Action {
        final PopPaySaaSMbCardActivity activity;

        FinishAction(PopPaySaaSMbCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void doAction() {
            activity.finishWithResult();
        }
    }
}
