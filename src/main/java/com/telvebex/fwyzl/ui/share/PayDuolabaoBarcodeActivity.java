/*
 * Shows the amount and starts the barcode payment as soon as the screen opens. The payment
 * callback either completes at once through submitPaySuccess or posts pollTask on the handler.
 * pollTask calls queryPayResult, and the querying flag lets only one query be outstanding at a
 * time. The query is keyed by payTradeNo and outTradeNo, both taken from the payment response, so
 * polling only begins after that response. A paid query removes the task and submits. A failed
 * submission makes the finish button visible so the user can submit again by hand.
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
import com.telvebex.core.enums.Payway;
import com.telvebex.core.domain.handler.PayBaseHandler;
import app.pay2.PayResponse;
import app.pay2.PayUtil;
import app.util2.NumberUtils;
import app.util2.StringUtils;
import com.telvebex.fwyzl.R;

/**
 * Starts a Duolabao barcode payment. When it is not settled at once, its status is polled every
 * pollIntervalMs (4 s) until it is paid or the screen is left. canNavBack is false while a payment is
 * in flight and is set back to true on every failure path.
 */
public class PayDuolabaoBarcodeActivity extends PayBaseActivity {

    /**
     * Milliseconds from the unsettled payment response to the first poll, and between each later
     * poll.
     */
    private int pollIntervalMs = 4000;

    private TextView amountView;
    private Button finishButton;
    private SimpleDraweeView qrcodeImage;
    /**
     * Trade number handed back by the payment callback on every outcome. queryPayResult passes it
     * as the first argument.
     */
    private String payTradeNo;

    public static void actionStart(Context context, String code, String orderNo, String remark, String amount, String user) {
        // Forwards to actionStartBase with this class as the target, and initIntent reads the
        // extras it sets.
        actionStartBase(context, code, orderNo, remark, "DLB", StringUtils.emptyString(), amount, user, PayDuolabaoBarcodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dlb_barcode);
        // Fills title and totalPayAmount, which the toolbar and amount view below depend on.
        initIntent();

        amountView = (TextView) findViewById(R.id.tvPayAmount);
        finishButton = (Button) findViewById(R.id.btnPayFinish);
        qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);

        setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation closes the screen only when isBackAllowed agrees, and that
                // call also stops polling.
                if (isBackAllowed()) {
                    finish();
                }
            }
        });

        amountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));
        // Back is allowed only until startBarcodePay runs a few lines later and sets this to
        // false.
        canNavBack = true;

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPaySuccess();
            }
        });

        startBarcodePay();
    }

    @Override
    protected boolean isBackAllowed() {
        // Asks the base class whether exit is allowed and removes the pending poll only if it is.
        // Polling goes on if the base class refuses.
        boolean allowed = super.isBackAllowed();
        if (allowed) {
            handler.removeCallbacks(this.pollTask);
        }
        return allowed;
    }

    @Override
    protected void submitPayInfoFailed(String error) {
        // The error is shown in parentheses after the report failure text. Making the finish
        // button visible lets the user call submitPaySuccess again.
        showMessageBox(getString(R.string.report_pay_finish_failed) + "(" + error + ")", true, true, 5);
        finishButton.setVisibility(View.VISIBLE);
    }

    //==========Duolabao Payment==========
    private void startBarcodePay() {
        // Back stays blocked until one of the payment callbacks sets this to true again.
        canNavBack = false;

        // Each call uses a fresh number from genTradeNo. Each outcome is handled inside
        // runOnUiThread.
        payService.startDuolabaopayBarcode(this,
                retainState,
                bizText,
                false,
                application.getStoreInfo().getDogNo(),
                getString(R.string.app_name) + getString(R.string.pay_subject) + "(" + application.getStoreInfo().getDogNo() + ")",
                totalPayAmount,
                getString(R.string.pay_subject),
                StringUtils.emptyString(), null,
                PayUtil.genTradeNo(),
                "0",
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(final String tradeNo, String tradeTime, final PayResponse payResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Recorded before branching, so it is set on every outcome,
                                // failures included.
                                payTradeNo = tradeNo;
                                if (payResult == null) {
                                    showMessageBox(R.string.pay_failed, true, true, 5);
                                    canNavBack = true;
                                    return;
                                } else if (!payResult.isSuccess()) {
                                    showMessageBox(payResult.getResultMsg(), true, true, 5);
                                    canNavBack = true;
                                    return;
                                } else {
                                    // Kept in the inherited outTradeNo field, which queryPayResult
                                    // passes to the status query.
                                    outTradeNo = payResult.getResultVal().getOutTradeNo();

                                    if (payResult.getResultVal().isPaySuccess()) {
                                        qrcodeImage.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.barcode_wx_success));
                                        submitPaySuccess();
                                    } else {
                                        // Not settled yet, so the first poll runs after
                                        // pollIntervalMs. canNavBack stays false while polling.
                                        handler.postDelayed(pollTask, pollIntervalMs);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String tradeNo, String tradeTime) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payTradeNo = tradeNo;
                                showMessageBox(R.string.pay_failed, true, true, 5);
                                canNavBack = true;
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String tradeNo, String tradeTime, Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payTradeNo = tradeNo;
                                showMessageBox(R.string.pay_failed, true, true, 5);
                                canNavBack = true;
                            }
                        });
                    }
                });
    }


    /**
     * Created with the no-argument constructor while the activity is built on the main thread.
     * pollTask therefore runs on that thread, where querying is also read.
     */
    private Handler handler = new Handler();
    /**
     * True while a status query is outstanding. Each non-paid outcome clears it, but a paid result
     * leaves it set, so later ticks skip querying.
     */
    private boolean querying;
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                queryPayResult();
            } catch (Exception e) {
            }
            // The task always reschedules itself. Only removeCallbacks, from isBackAllowed, onDestroy
            // or a paid query, ends the loop.
            handler.postDelayed(this, pollIntervalMs);
        }
    };

    /**
     * If the previous query has not answered yet, the tick is skipped and the loop simply
     * continues.
     */
    private void queryPayResult() {
        if (querying) {
            return;
        }
        querying = true;
        payService.startDuolabaopayQuery2(this,
                payTradeNo,
                false,
                application.getStoreInfo().getDogNo(),
                outTradeNo,
                StringUtils.emptyString(),
                PayUtil.genTradeNo(),
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(String tradeNo, String tradeTime, final PayResponse payResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (payResult == null) {
                                    querying = false;
                                    // errorQueryMessage is an inherited field. It holds the latest
                                    // failure text and does not stop polling.
                                    errorQueryMessage = getString(R.string.pay_failed);
                                    return;
                                }
                                // Requires both a successful call and a paid status. Anything else
                                // keeps the loop running.
                                if (payResult.isSuccess() && payResult.getResultVal().isPaySuccess()) {
                                    handler.removeCallbacks(pollTask);
                                    qrcodeImage.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.qrcode_wx_success));
                                    submitPaySuccess();
                                } else {
                                    querying = false;
                                    errorQueryMessage = payResult.getResultMsg();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String tradeNo, String tradeTime) {
                        // Clears the flag so the next tick can query again. errorQueryMessage is
                        // left as it was.
                        querying = false;
                    }

                    @Override
                    public void onFailure(String tradeNo, String tradeTime, Exception e) {
                        querying = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes any pending poll so no query starts after the screen is gone.
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 214, submitPaySuccess runs whatever the result code.
        // super.onActivityResult is then called for every request code.
        if (requestCode == 214) {
            if (resultCode == RESULT_OK) {
                submitPaySuccess();
            } else {
                submitPaySuccess();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
