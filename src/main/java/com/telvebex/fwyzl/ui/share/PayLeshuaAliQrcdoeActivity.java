/*
 * Shows a scan-to-pay QR code for the order and polls until the payment is reported done. onCreate
 * fills the views and calls requestQrcode; when that request succeeds the image is shown,
 * mktTradeNo and outTradeNo are stored and pollRunnable is scheduled. pollRunnable calls
 * queryPayResult on every tick and re-posts itself, and a successful query cancels it, swaps in a
 * success image, sets payFinished and calls submitPaySuccess. payFinished gates leaving through
 * isBackAllowed, and queryInProgress keeps only one status query pending at a time.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import app.pay2.PayResponse;
import app.pay2.PayUtil;
import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.core.enums.Payway;
import app.util2.NumberUtils;
import app.util2.StringUtils;
import com.telvebex.fwyzl.R;

/**
 * Shows a scan-to-pay QR code for the order, then polls the payment status every few seconds until
 * it reports paid. Completion is handed to submitPaySuccess().
 */
public class PayLeshuaAliQrcdoeActivity extends PayBaseActivity {

    private TextView payAmountView;
    private TextView tipsView;
    private Button refreshButton;
    private Button payFinishButton;
    private SimpleDraweeView qrcodeImage;
    /**
     * Set from the QR request callbacks and sent, with outTradeNo, on every status query.
     */
    private String mktTradeNo;

    /**
     * True once the payment is done or leaving was confirmed; until then isBackAllowed shows a
     * confirmation instead of closing.
     */
    private boolean payFinished;
    /**
     * Set before each query and cleared when an answer arrives without success; volatile because
     * the failure callbacks write it without switching to the UI thread.
     */
    private volatile boolean queryInProgress;
    /**
     * 1000 * 4 = 4000 ms between ticks.
     */
    private int pollIntervalMillis = 1000 * 4;
    /**
     * Posts to the looper of the thread that constructs the activity, since no looper is passed.
     */
    private Handler handler = new Handler();

    //启动
    public static void actionStart(Context context, String orderNo, String payAmount, String orderName, String remark) {

        // Passes "LS" and two empty strings with the order data, naming this class as the screen
        // to open.
        actionStartBase(context, orderNo, payAmount, orderName, "LS", StringUtils.emptyString(), StringUtils.emptyString(), remark, PayLeshuaAliQrcdoeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_leshua_qrcode);
        // Called before title and totalPayAmount are used for the toolbar and the amount text
        // below.
        initIntent();

        payAmountView = (TextView) findViewById(R.id.tvPayAmount);
        tipsView = (TextView) findViewById(R.id.tvTips);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        payFinishButton = (Button) findViewById(R.id.btnPayFinish);
        qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);

        // Kept INVISIBLE so its space stays reserved; it is hidden with GONE once payment
        // succeeds.
        refreshButton.setVisibility(View.INVISIBLE);

        // Back navigation is routed through isBackAllowed so an unpaid order asks before closing.
        setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackAllowed()) {
                    finish();
                }
            }
        });

        payAmountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));

        canNavBack = true;

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestQrcode();
            }
        });

        payFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the flag first lets a later back press reach the base class check even
                // if reporting fails again.
                payFinished = true;
                submitPaySuccess();
            }
        });

        // Requests the first QR code right away; the refresh button requests any later one.
        requestQrcode();
    }

    @Override
    protected boolean isBackAllowed() {
        if (payFinished) {
            // Stops any scheduled poll before the base class decides.
            handler.removeCallbacks(pollRunnable);
            return super.isBackAllowed();
        }

        // Request code 10 ties this confirmation to the branch in onActivityResult.
        showConfirm(R.string.pay_inprocessing, 10);

        return false;
    }

    @Override
    protected void submitPayInfoFailed(String resultMsg) {

        // Shows the localized message with the failure reason in parentheses.
        showMessageBox(getString(R.string.report_pay_finish_failed) + "(" + resultMsg + ")", true, true, 5);

        //只有在交总支付回掉通知失败时，显示 支付完成 按钮。由用户选择补发重新上报机器支付结果
        payFinishButton.setVisibility(View.VISIBLE);
    }

    private void requestQrcode() {

        refreshButton.setText(getString(R.string.pay_qrcode_loading));
        // Disabled until a callback answers, so only one QR request runs at a time.
        refreshButton.setEnabled(false);

        payService.startLeshuapayAliQrcode(PayLeshuaAliQrcdoeActivity.this, retainState, application.getStoreInfo().getDogNo(), getString(R.string.app_name) + getString(R.string.pay_subject) + "(" + application.getStoreInfo().getDogNo() + ")", totalPayAmount, getString(R.string.pay_subject), StringUtils.emptyString(), null, "0", null, null, new PayBaseHandler<PayResponse>() {

            @Override
            public void onSuccess(String mktTradeNo, String tradeNo, final PayResponse result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Stored before the result is checked, so a failed response still leaves
                        // the returned number.
                        PayLeshuaAliQrcdoeActivity.this.mktTradeNo = mktTradeNo;

                        refreshButton.setText(getString(R.string.refresh));
                        refreshButton.setEnabled(true);

                        if (result == null) {
                            showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                            return;
                        }
                        if (!result.isSuccess()) {
                            showMessageBox(StringUtils.notNullString(result.getResultMsg(), getString(R.string.pay_qrcode_request_failed)), true, true, 5);
                            return;
                        }
                        // The returned picture URL is loaded into the drawee view as the QR code.
                        qrcodeImage.setImageURI(Uri.parse(result.getResultVal().getPicUrl()));

                        // outTradeNo is what queryPayResult uses to look up this payment.
                        outTradeNo = result.getResultVal().getOutTradeNo();

                        // Polling begins only after a QR code is shown, with the first query 4 s
                        // later.
                        handler.postDelayed(pollRunnable, pollIntervalMillis);
                    }
                });
            }

            @Override
            public void onFailure(String rsltcode, String rsltmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mktTradeNo = rsltcode;

                        refreshButton.setText(getString(R.string.refresh));
                        refreshButton.setEnabled(true);

                        showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                    }
                });
            }

            @Override
            public void onFailure(String rsltcode, String rsltmsg, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mktTradeNo = rsltcode;

                        refreshButton.setText(getString(R.string.refresh));
                        refreshButton.setEnabled(true);

                        showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                    }
                });
            }
        });
    }

    /**
     * Each tick calls queryPayResult and re-posts itself; an exception from the query is ignored
     * so scheduling continues until removeCallbacks runs.
     */
    Runnable pollRunnable = new Runnable() {
        public void run() {
            try {
                queryPayResult();
            } catch (Exception e) {}
            handler.postDelayed(this, pollIntervalMillis);
        }
    };

    private void queryPayResult() {
        // Skips this tick while an earlier query has not answered yet.
        if(queryInProgress) {
            return;
        }

        queryInProgress = true;

        // Each query carries a new number from PayUtil.genTradeNo().
        payService.startLeshuapayQuery2(this, mktTradeNo, false, application.getStoreInfo().getDogNo(), outTradeNo, StringUtils.emptyString(), PayUtil.genTradeNo(), new PayBaseHandler<PayResponse>() {
            @Override
            public void onSuccess(String mktTradeNo, String tradeNo, final PayResponse result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (result == null) {
                            queryInProgress = false;
                            // errorQueryMessage holds the latest reason and polling carries on.
                            errorQueryMessage = getString(R.string.pay_failed);
                            return;
                        }

                        // Both the call and the payment must report success; otherwise the guard
                        // is cleared for the next tick.
                        if (result.isSuccess() && result.getResultVal().isPaySuccess()) {

                            // Cancels further ticks; queryInProgress stays true, so any tick that
                            // still runs returns at once.
                            handler.removeCallbacks(pollRunnable);

                            String imgUrl = "res://" + getPackageName() + "/" + R.drawable.qrcode_wx_success;
                            qrcodeImage.setImageURI(Uri.parse(imgUrl));
                            refreshButton.setVisibility(View.GONE);

                            payFinished = true;
                            submitPaySuccess();
                            return;
                        }

                        queryInProgress = false;
                        errorQueryMessage = result.getResultMsg();

                    }
                });
            }

            @Override
            public void onFailure(String rsltcode, String rsltmsg) {
                // A failed query only clears the guard, letting the next tick retry.
                queryInProgress = false;
            }

            @Override
            public void onFailure(String rsltcode, String rsltmsg, Exception e) {
                queryInProgress = false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 10 matches the request code passed to showConfirm in isBackAllowed.
        if(requestCode == 10) {
            // The user confirmed leaving, so exit is retried as finished, which also stops
            // polling.
            if(resultCode == RESULT_OK) {
                payFinished = true;
                if(isBackAllowed()) {
                    finish();
                }
            }
        } else if (requestCode == 214) {
            // An OK result reports success for this payway; any other result ends the flow through
            // submitPaySuccess().
            if (resultCode == RESULT_OK) {
                submitPaySuccess();
            } else {
                payFinished = true;
                submitPaySuccess();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removes scheduled ticks so pollRunnable cannot run after the activity is destroyed.
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }
}
