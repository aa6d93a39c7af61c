/*
 * Dialog that collects payment from a scanned barcode. onCreate creates one payNo, writes a
 * prepared pay-flow record and starts the barcode payment. Any pay response records the trade
 * number and starts a single 40-tick countdown: CountdownListener queries the status on each tick
 * and ResultAction shows the finished state when polling stops. A successful query sets paid,
 * stops polling, records the success and shows a message box; its OK result returns RESULT_OK.
 * Result callbacks send their UI changes through runOnUiThread.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.pay.PayFlowManager;

import app.pay2.PayServiceFactory;
import app.pay2.PayUtil;

import com.telvebex.fwyzl.R;

import java.util.Locale;

import pay.api.PayChannel;

import telvebex.model.system.Action;
import telvebex.model.system.Rslt;

import app.util2.StringUtils;

public class PopPayBarcodeActivity extends PopOnlinePayBaseDialogActivity {

    /**
     * The context is cast to Activity, so only an Activity may be passed in; foods is sent empty.
     */
    public static void actionStartForResult(Context context, String barcode, double totalFee, int requestCode) {
        Intent intent = buildPayIntent(context, barcode, totalFee, StringUtils.emptyString(), PopPayBarcodeActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Request codes for the two dialogs: 1002 is the success message box, whose OK finishes with
     * RESULT_OK; 1003 is the cancel confirmation, whose OK finishes without a result.
     */
    private static final int MESSAGE_ID = 1002;
    private static final int MESSAGE_ID2 = 1003;
    private Button payButton;
    private Button closeButton;
    private TextView statusText;
    /**
     * Makes sure the countdown starts only once for each activity, even if onPayResult is called
     * again.
     */
    private boolean countdownStarted;
    private TextView hintText;

    /**
     * Package-level access for CountdownListener and ResultAction, which update this dialog from
     * outside the class.
     */
    TextView getHintText() {
        return this.hintText;
    }

    static void showFinishedStateOf(PopPayBarcodeActivity activity) {
        activity.showFinishedState();
    }

    @Override
    protected void stopLoading() {
        this.hideLoading();
    }

    protected void onReadIntent(Intent data) {

    }

    private PayChannel payService;

    @Override
    protected PayChannel getPayService() {
        // Cached after the first lookup, which is based on the pay number of the current pay
        // context's PaywayItem. A null result makes onCreate finish.
        if (this.payService == null)
            this.payService = PayServiceFactory.getPayServiceByPayNo(PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem.getPayNo());
        return this.payService;
    }

    @Override
    protected void onPayResult(boolean b, final String msg, String orderNo, final String payNo) {
        PayFlowManager.getDefaultManager().updateOnlinePayFlow(application.getDatabase(), payNo, orderNo);
        //显示付款结果到状态栏
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPayStatus(msg, payNo);
            }
        });
        //发起定时器，定时查询付款结果，并在前端提示
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopPayBarcodeActivity.this.startPolling(payNo);
            }
        });
    }

    @Override
    protected void onCloseResult(boolean b, String msg, String tradeNo, int goNext, String orderNo) {

    }

    @Override
    protected void onQrcodeResult(boolean b, String msg, String tradeNo, String url, String payNo) {

    }


    @Override
    protected void onQueryResult(boolean b, final String msg, String tradeNo, final String payNo) {
        //显示查询结果到状态栏
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQueryStatus(msg, payNo);
            }
        });
        // Only a query that reports the payment as made marks the order paid. stopPolling runs its
        // action right away, but only if a countdown task exists.
        if (b) {
            //如果查询付款结果成功，即已付款，则关闭轮询
            this.stopPolling(new Action() {
                @Override
                public void doAction() {
                    PopPayBarcodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopPayBarcodeActivity.this.showFinishedState();
                        }
                    });
                }
            });
            //写记录
            paid = true;
            PayFlowManager.getDefaultManager().updateOnlinePaySuccess(application.getDatabase(), payNo);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPaySuccessMessage(msg);
                }
            });
        } else {
            // A failed manual query made outside the countdown clears the "querying" hint that
            // startPaymentQuery set.
            if (!polling) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PopPayBarcodeActivity.this.clearHintText();
                    }
                });
            }
        }
    }

    @Override
    protected void onQueryClosed(final String msg, String tradeNo, final String payNo) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showClosedStatus(msg, payNo);
            }
        });
    }


    private boolean paid = false;

    @Override
    protected boolean isPaid() {
        return paid;
    }

    @Override
    protected void startLoading() {
        this.showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MESSAGE_ID:
                if (resultCode == Activity.RESULT_OK) {
                    this.finishWithResult();
                }
                break;
            case MESSAGE_ID2:
                if (resultCode == Activity.RESULT_OK) {//用户确认中断付款流程
                    this.finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set dialog content
        this.setContentView(R.layout.dialog_barcode_pay);

        this.readIntentExtras();
        this.statusText = (TextView) this.findViewById(R.id.payStatusTextView);
        this.hintText = (TextView) this.findViewById(R.id.hintText);
        this.payButton = (Button) this.findViewById(R.id.payButton);
        this.closeButton = (Button) this.findViewById(R.id.closeButton);

        // Created once for each dialog and shared by the prepared record, the barcode request,
        // every query and the pay button.
        final String payNo = PayUtil.genTradeNo();
        //set listeners
        this.payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PopPayBarcodeActivity.this.onPayButtonClick(payNo, view);
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PopPayBarcodeActivity.this.onCloseButtonClick(view);
            }
        });

        this.closeButton.setVisibility(View.VISIBLE);
        TextView amountText = (TextView) (this.findViewById(R.id.totalFeeTextView));
        amountText.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.id_need_to_collect_amount), PayFlowManager.getDefaultManager().getNotPaidAmountString()));
        this.hideKeyboard();

        PayChannel service = getPayService();

        if (service == null) {
            showLongToast(getString(R.string.pay_invalid_payno));
            finish();
            return;
        }

        //数据库游离订单生成
        Rslt<String> rslt = PayFlowManager.getDefaultManager().addPayFlowPrepareForOnlinePay(application.getDatabase(), this.getAppConfig().DogNo, "" + this.totalFee, payNo, payNo, PayUtil.isWxBarcode(barcode));
        if (!rslt.isDefaultBizSuccess()) {
            showLongToast(rslt.getMessage());
            this.finish();
            return;
        }
        //发起付款
        this.showLoading();
        this.startBarcodePay(payNo);
    }

    private void onPayButtonClick(String payNo, View view) {
        this.startPaymentQuery(payNo);
    }

    private void onCloseButtonClick(View view) {
        this.confirmCancel();
    }

    private void showPayStatus(String msg, String payNo) {
        this.statusText.setText(String.format("%s(%s)", msg, payNo));
    }

    /**
     * The countdown runs for 40 ticks of 1000 ms, not counting ticks paused by a running query.
     */
    private void startPolling(String payNo) {
        if (!polling) {
            this.hintText.setText(StringUtils.emptyString());
        }
        if (!this.countdownStarted) {
            this.countdownStarted = true;

            this.startCountdown2(20 * 2, new CountdownListener(this, payNo), new ResultAction(this));
        }
    }

    private void showQueryStatus(String msg, String payNo) {
        this.statusText.setText(String.format("%s(%s)", msg, payNo));
    }

    private void showPaySuccessMessage(String msg) {
        showMessageBox(msg, false, true, 5, PopPayBarcodeActivity.MESSAGE_ID);
    }

    private void clearHintText() {
        this.hintText.setText(StringUtils.emptyString());
    }

    private void showClosedStatus(String msg, String payNo) {
        this.statusText.setText(String.format("%s(%s)", msg, payNo));
    }

    private void onFinishClick(View view) {
        this.finish();
    }

    private void finishWithResult() {
        this.setResultOk();
        this.finish();
    }

    private void setResultOk() {
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
    }

    /**
     * Ignored during the countdown, because its ticks are already querying; otherwise it queries
     * with the loading overlay shown.
     */
    private void startPaymentQuery(String payNo) {
        if (polling) return;
        this.hintText.setText(getString(R.string.query_pay));
        this.queryPayStatus(payNo, true);
    }

    /**
     * Once paid, it closes straight away; otherwise it asks first, and onActivityResult closes the
     * dialog on an OK with request code 1003.
     */
    private void confirmCancel() {
        if (this.paid) {
            finish();
        } else {
            this.showConfirm(
                    this.getString(R.string.message_cancel_pay),
                    this.getString(R.string.message_cancel),
                    this.getString(R.string.message_continue),
                    this.getString(R.string.confirm),
                    MESSAGE_ID2);
        }
    }

    /**
     * Runs when polling stops. The pay button stays visible for manual queries, and once paid the
     * close button is rewired to finish without the confirmation.
     */
    private void showFinishedState() {
        this.hintText.setText(StringUtils.emptyString());
        this.payButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);
        if (this.paid) {
            this.closeButton.setText(getString(R.string.id_close));
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PopPayBarcodeActivity.this.onFinishClick(view);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending task so that it cannot tick or touch views after the activity is
        // destroyed; onFinal is null, so no UI update runs.
        this.stopPolling(null);
    }

}
