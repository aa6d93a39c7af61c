/*
 * Runs a QR-code online payment inside a dialog. onCreate resolves the pay channel and calls
 * preparePayFlow, which records a prepared pay flow and requests a QR code through startQrcodePay.
 * onQrcodeResult shows the code, keeps payNo and starts a countdown whose ticks
 * (QrcodeCountdownListener) query the payment status. onQueryResult marks the order paid, stops
 * polling and shows a message whose OK returns RESULT_OK. Confirm and cancel close the order with
 * types 1001 and 1002, which onCloseResult routes, and follow-up dialogs come back through
 * onActivityResult; payNo, paid and pollingStarted are shared by these callbacks, which post UI
 * changes with runOnUiThread.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.pay.PayFlowManager;
import app.pay2.PayServiceFactory;
import app.pay2.PayUtil;
import app.util2.StringUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.fwyzl.R;

import java.util.Locale;

import pay.api.PayChannel;
import telvebex.model.system.Action;
import telvebex.model.system.Rslt;

public class PopPayQrcodeActivity extends PopOnlinePayBaseDialogActivity {

    private TextView amountText;
    private SimpleDraweeView qrImage;

    private TextView statusText;
    private Button queryButton;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Read from the "isWx" extra, false when the extra is absent, and passed both to the pay-flow
     * record and to startQrcodePay.
     */
    private boolean wxPay;
    /**
     * Lets the countdown start at most once per prepared trade; preparePayFlow resets it to false
     * each time preparation succeeds.
     */
    private boolean pollingStarted;
    /**
     * Set only in onQueryResult after a successful query; once true, cancel is refused and confirm
     * just finishes.
     */
    private boolean paid;
    /**
     * Taken from each successful QR result; closeOrder and manual queries use it, so it is null
     * until the first QR success.
     */
    private String payNo;

    private PayChannel payService;

    private void onQueryClick(View view) {
        queryPayStatus();
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onCancelClick(View view) {
        requestCancelPay();
    }

    private void finishActivity() {
        finish();
    }

    private void retryPayment() {
        preparePayFlow(false);
    }

    /**
     * Title and payNo both go into amountText, e.g. "title(P123)"; on failure the image falls back
     * to a bundled drawable addressed by an android.resource URI built from the package name and
     * the resource id.
     */
    private void showQrcode(String title, String payNo, boolean success, String qrcodeUrl) {
        amountText.setText(String.format("%s(%s)", title, payNo));

        if (success) {
            qrImage.setImageURI(Uri.parse(qrcodeUrl));
        } else {
            qrImage.setImageURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.bg_no_qrcode));
        }
    }

    private void clearStatusText() {
        statusText.setText(StringUtils.emptyString());
    }

    /**
     * Each countdown tick queries the status, and ShowPaidStateAction reveals the buttons when the
     * countdown ends; 40 is passed unchanged to startCountdown2.
     */
    private void startCountdown(String payNo) {
        startCountdown2(40, new QrcodeCountdownListener(this, payNo), new ShowPaidStateAction(this));
    }

    private void showAmountText(String title, String payNo) {
        amountText.setText(String.format("%s(%s)", title, payNo));
    }

    /**
     * Request code 2002 sends the box's OK answer to onActivityResult, which sets RESULT_OK and
     * finishes.
     */
    private void showPaidMessage(String title) {
        showMessageBox(title, false, true, 5, 2002);
    }

    private void resetStatusText() {
        statusText.setText(StringUtils.emptyString());
    }

    private void showFailedText(String message) {
        amountText.setText(message);
    }

    private void onDoneClick(View view) {
        finish();
    }

    /**
     * Runs when the countdown ends or after a successful query stops polling. It shows all three
     * buttons; when paid, confirm becomes a done button that finishes without setting a result,
     * and cancel is hidden.
     */
    private void showPaidState() {

        statusText.setText(StringUtils.emptyString());
        queryButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        if (paid) {
            confirmButton.setText(getString(R.string.txtDone));
            confirmButton.setOnClickListener(view -> onDoneClick(view));
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * popClose is true only from onCreate, so a failed first preparation closes the dialog, while
     * a failed retry only shows a toast. The new trade number is used for both identifiers of the
     * pay-flow row and for startQrcodePay.
     */
    private void preparePayFlow(boolean popClose) {
        showLoading();

        String traceNo = PayUtil.genTradeNo();
        PayFlowManager paymentInfo = PayFlowManager.getDefaultManager();
        Rslt<String> rslt = paymentInfo.addPayFlowPrepareForOnlinePay(application.getDatabase(), getAppConfig().DogNo,
                totalFee + "", traceNo, traceNo, wxPay);

        if (!rslt.isDefaultBizSuccess()) {
            showLongToast(rslt.getMessage());
            if (popClose) {
                finish();
            }
            return;
        }

        // Cleared so that the QR result for this new trade starts a fresh countdown.
        pollingStarted = false;
        startQrcodePay(traceNo, wxPay);
    }

    private void finishWithResult() {
        setResultOk();
        finish();
    }

    /**
     * Cancelling is a close with type 1002; a successful close prepares a new trade rather than
     * leaving (see onCloseResult). It is ignored while polling is active.
     */
    private void requestCancelPay() {
        if (paid) {
            showLongOrShortToast(getString(R.string.txtPaySuccessNoAllowCancel));
            return;
        }

        if (polling) {
            return;
        }

        closeOrder(payNo, 1002);
    }

    @Override
    protected void onReadIntent(Intent intent) {
        wxPay = intent.getBooleanExtra("isWx", false);
    }

    @Override
    protected void stopLoading() {
        hideLoading();
    }

    @Override
    protected void onPayResult(boolean success, String msg, String msg2, String other) {
        // 不使用
    }

    @Override
    protected void onCloseResult(boolean success, String message, String info, int type, String payNo) {

        if (type == 1001) {
            // 关闭支付宝或微信废单结果
            if (success) {
                // On a successful close, the local pay-flow row is cancelled before finishing.
                PayFlowManager.getDefaultManager().cancelPayFlow(application.getDatabase(), payNo, true);
                runOnUiThread(() -> finishActivity());
            } else {
                // 要求确认是否强制关闭
                showConfirm(getString(R.string.txtQuestion),
                        String.format(Locale.getDefault(), "%s(%s)",
                                getString(R.string.txtCloseFailed), message), getString(R.string.txtNo),
                        getString(R.string.txtCloseForce), 2001);
            }
        } else if (type == 1002) {
            if (success) {
                runOnUiThread(() -> retryPayment());
            } else {
                showConfirm(getString(R.string.txtQuestion),
                        String.format(Locale.getDefault(), "%s(%s)",
                                getString(R.string.txtCloseFailedCannotClose), message), getString(R.string.txtNo),
                        getString(R.string.txtRetryCloseOrder), 2003);
            }
        }
    }

    @Override
    protected void onQrcodeResult(boolean success, String message, String nonce, String url, String payNo) {

        runOnUiThread(() -> showQrcode(message, payNo, success, url));

        if (success) {
            this.payNo = payNo;
            PayFlowManager bi = PayFlowManager.getDefaultManager();
            bi.updateOnlinePayFlow(application.getDatabase(), payNo, nonce);

            if (!polling) {
                runOnUiThread(() -> clearStatusText());
            }

            // A second success for the same trade only refreshes the image and nonce; the
            // countdown is not restarted.
            if (!pollingStarted) {
                pollingStarted = true;
                runOnUiThread(() -> startCountdown(payNo));
            }
        }
    }

    @Override
    protected void onQueryResult(boolean success, String message, String price, String payNo) {

        runOnUiThread(() -> showAmountText(message, payNo));

        if (success) {
            // Polling is stopped with an action that posts showPaidState to the UI thread, so the
            // buttons switch to the paid layout once polling has ended.
            stopPolling(new Action() {
                void notifyPaid() {
                    notifyPaidState(PopPayQrcodeActivity.this);
                }

                @Override
                public void doAction() {
                    PopPayQrcodeActivity.this.runOnUiThread(() -> notifyPaid());
                }
            });

            // paid is set before the success is saved and the message is shown, so later cancel
            // presses are refused.
            paid = true;
            PayFlowManager.getDefaultManager().updateOnlinePaySuccess(application.getDatabase(), payNo);

            runOnUiThread(() -> showPaidMessage(message));
        } else {
            if (!polling) {
                runOnUiThread(() -> resetStatusText());
            }
        }
    }

    @Override
    protected void onQueryClosed(String status, String desc, String payNo) {
        // A closed order cancels the local pay-flow row and replaces the amount text with the
        // reported status; the dialog stays open.
        PayFlowManager.getDefaultManager().cancelPayFlow(application.getDatabase(), payNo, true);
        runOnUiThread(() -> showFailedText(status));
    }

    @Override
    protected boolean isPaid() {
        return false;
    }

    @Override
    protected void startLoading() {
        // 显示进度条
        showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any active polling when the activity is destroyed; null means no follow-up action
        // runs.
        stopPolling(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_pay_qrcode);

        readIntentExtras();

        amountText = findViewById(R.id.text_amount);
        statusText = findViewById(R.id.text_status); // 支付状态
        queryButton = findViewById(R.id.button_query); // 查询
        confirmButton = findViewById(R.id.button_confirm); // 确认
        qrImage = findViewById(R.id.iv_qrcode); // 二维码
        cancelButton = findViewById(R.id.button_cancel); // 取消

        // 设置监听器
        queryButton.setOnClickListener((view) -> onQueryClick(view));
        confirmButton.setOnClickListener((view) -> onConfirmClick(view));
        cancelButton.setOnClickListener((view) -> onCancelClick(view));

        confirmButton.setVisibility(View.VISIBLE);

        TextView textPayTotal = findViewById(R.id.txt_paytotal);
        textPayTotal.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.txtNeedPay),
                PayFlowManager.getDefaultManager().getNotPaidAmountString()));

        // 获取支付服务
        PayChannel service = getPayService();

        if (service == null) {
            showLongToast(getString(R.string.txtUnsupportedPayMethod));
            finish();
            return;
        }

        ViewGroup rootPanel = findViewById(R.id.rl_root);
        // 0.9f and -1.0f are passed unchanged to layoutDialog.
        layoutDialog(rootPanel, 0.9f, -1.0f, true);

        // 准备支付交易
        preparePayFlow(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 means the user chose to force close after a failed close, so the dialog finishes
        // without cancelling the local row. 2003 prepares a new trade. 2002 is the accepted paid
        // message, so RESULT_OK is returned.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 2003) {
            if (resultCode == RESULT_OK) {
                preparePayFlow(false);
            }
        } else if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        }
    }

    /**
     * An unpaid order is closed through closeOrder with type 1001; once paid, the dialog just
     * finishes without setting a result.
     */
    private void confirm() {
        if (paid) {
            finish();
        } else {
            closeOrder(payNo, 1001);
        }
    }

    private void setResultOk() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    /**
     * 跳转到当前Activity
     *
     * @param context    上下文
     * @param total      应支付金额
     * @param wxPay      是否微信扫一扫
     * @param requestCde 请求代码
     */
    public static void actionStartForResult(Context context, double total, String bizId, boolean wxPay,
            int requestCde) {

        Intent intent = buildPayIntent(context, StringUtils.emptyString(), total, bizId,
                PopPayQrcodeActivity.class);
        intent.putExtra("isWx", wxPay);

        // context must be an Activity, otherwise the cast throws ClassCastException.
        Activity host = (Activity) context;
        host.startActivityForResult(intent, requestCde);
    }

    /**
     * These package-level accessors let QrcodeCountdownListener and ShowPaidStateAction reach
     * private members of the activity.
     */
    static TextView getStatusText(PopPayQrcodeActivity activity) {
        return activity.statusText;
    }

    static void notifyPaidState(PopPayQrcodeActivity popPayActivity) {
        popPayActivity.showPaidState();
    }

    /**
     * Manual query. It is skipped while the countdown is polling; otherwise it shows the querying
     * text and issues the query with true, where the countdown passes false.
     */
    private void queryPayStatus() {

        if (polling) {
            return;
        }

        statusText.setText(getString(R.string.txtPayStatusQuerying));

        queryPayStatus(payNo, true);
    }

    /**
     * 支付
     */
    @Override
    protected PayChannel getPayService() {

        // Resolves the channel lazily from the pay number of the current order's payway item and
        // caches it; a null result is looked up again on the next call.
        if (payService == null) {
            payService = PayServiceFactory
                    .getPayServiceByPayNo(PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem.getPayNo());
        }

        return payService;
    }
}
