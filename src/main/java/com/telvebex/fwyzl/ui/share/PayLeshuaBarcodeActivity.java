/*
 * Takes a barcode payment for the order total and reports it once the payment service confirms it.
 * onCreate shows the amount and calls requestBarcode, which sends a pay request. If the response
 * is already paid, it goes straight to submitPaySuccess. Otherwise pollRunnable is scheduled and
 * calls queryPayResult every four seconds until a query reports payment. queryRunning keeps at
 * most one query in flight, and each query sends the requestId and outTradeNo saved from the
 * barcode response. Polling is cancelled in onDestroy and when isBackAllowed permits the exit, and
 * result code 214 either restarts the request or reports success.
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

public class PayLeshuaBarcodeActivity extends PayBaseActivity {
    private TextView payAmountView;
    private Button finishButton;
    private SimpleDraweeView qrcodeImage;
    private String requestId;

    /**
     * 4 * 1000 = 4000 ms, used as the delay before the first query and between later ticks.
     */
    private int queryIntervalMillis = 4 * 1000; // 查询时间间距
    /**
     * Volatile because the query failure callbacks clear it without going through runOnUiThread,
     * while other code changes it on the UI thread.
     */
    private volatile boolean queryRunning;   // 正在查询
    private Handler handler = new Handler();
    /**
     * The runnable re-posts itself after every run, even when queryPayResult returns early because
     * a query is still out, so it ticks every 4000 ms until removeCallbacks. A thrown exception
     * clears queryRunning so the next tick can send again.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                queryPayResult();
            } catch (Exception ex) {
                // 查询异常时继续下一轮
                queryRunning = false;
            }
            // Re-posting happens before the query's answer arrives, so the removeCallbacks in the
            // paid branch cancels this pending tick.
            handler.postDelayed(this, queryIntervalMillis);
        }
    };

    /**
     * 启动Activity
     *
     * @param context
     * @param title   Activity标题
     * @param orderId 订单编号
     * @param billNo  账单号
     * @param payDesc 支付描述
     * @param memo    订单备注
     */
    public static void actionStart(final Context context, final String title, final String orderId, final String billNo, final String payDesc, String memo) {
        // Only title, orderId, billNo, payDesc and memo come from the caller; the other values
        // passed to actionStartBase are fixed here.
        actionStartBase(context, title, orderId, billNo, "LS", StringUtils.emptyString(), payDesc, memo, PayLeshuaBarcodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_leshua_barcode);

        // 读取参数
        initIntent();

        payAmountView = (TextView) findViewById(R.id.tvPayAmount);
        finishButton = (Button) findViewById(R.id.btnPayFinish);
        qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);

        setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackAllowed())
                    finish();
            }
        });

        payAmountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));

        // 请求结果
        canNavBack = true;

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPaySuccess();
            }
        });

        // requestBarcode clears canNavBack again right away, so the true set above lasts only
        // until the request starts.
        requestBarcode();
    }

    /**
     * Polling is cancelled only when the base class allows the exit.
     */
    @Override
    protected boolean isBackAllowed() {
        boolean allowed = super.isBackAllowed();
        if (allowed) {
            // 停止定时查询
            handler.removeCallbacks(pollRunnable);
        }
        return allowed;
    }

    @Override
    protected void onDestroy() {
        // Without this, pending ticks would keep sending queries after the activity is gone.
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    @Override
    protected void submitPayInfoFailed(String errmsg) {
        // Shows the finish button so the user can call submitPaySuccess again after a failed report.
        showMessageBox(getString(R.string.report_pay_finish_failed) + "(" + errmsg + ")", true, true, 5);
        finishButton.setVisibility(View.VISIBLE);
    }

    private void requestBarcode() {
        // canNavBack stays false on both paths that continue with a trade: the immediate success
        // and the polling path.
        canNavBack = false;
        // Each request gets a fresh number from PayUtil.genTradeNo().
        payService.startLeshuapayBarcode(
                this,
                retainState,
                bizText,
                false,
                application.getStoreInfo().getDogNo(),
                getString(R.string.app_name) + getString(R.string.pay_subject) + "(" + application.getStoreInfo().getDogNo() + ")",
                totalPayAmount,
                getString(R.string.pay_subject), StringUtils.emptyString(), null, PayUtil.genTradeNo(), "0",
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(final String requestId, String message, final PayResponse payResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stored on every outcome because queryPayResult sends it with
                                // each status query.
                                PayLeshuaBarcodeActivity.this.requestId = requestId;
                                // canNavBack is false while the barcode request is out. Every
                                // path that ends without a trade sets it back to true.
                                if (payResult == null) {
                                    showMessageBox(R.string.pay_failed, true, true, 5);
                                    canNavBack = true;
                                } else if (!payResult.isSuccess()) {
                                    showMessageBox(payResult.getResultMsg(), true, true, 5);
                                    canNavBack = true;
                                } else {
                                    // Saved before the paid check because the status queries
                                    // identify the trade by it.
                                    outTradeNo = payResult.getResultVal().getOutTradeNo();
                                    if (payResult.getResultVal().isPaySuccess()) {
                                        qrcodeImage.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.barcode_wx_success));

                                        submitPaySuccess();
                                    } else {
                                        // The first query runs 4000 ms later, and after that
                                        // pollRunnable re-posts itself.
                                        handler.postDelayed(pollRunnable, queryIntervalMillis);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String requestId, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayLeshuaBarcodeActivity.this.requestId = requestId;
                                showMessageBox(R.string.pay_failed, true, true, 5);
                                canNavBack = true;
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String requestId, String message, Exception ex) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayLeshuaBarcodeActivity.this.requestId = requestId;
                                showMessageBox(R.string.pay_failed, true, true, 5);
                                canNavBack = true;
                            }
                        });
                    }
                });
    }

    // 发送支付结果查询
    private void queryPayResult() {
        // Skips this tick while an earlier query has not answered. Only the callbacks below or an
        // exception in pollRunnable reset the flag.
        if (queryRunning)
            return;

        queryRunning = true;
        // Every query sends a fresh number from PayUtil.genTradeNo(), together with the requestId
        // and outTradeNo saved from the barcode response.
        payService.startLeshuapayQuery2(
                this,
                requestId,
                false,
                application.getStoreInfo().getDogNo(),
                outTradeNo,
                StringUtils.emptyString(),
                PayUtil.genTradeNo(),
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(String requestId, String message, final PayResponse payResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result clears the flag and keeps polling. errorQueryMessage
                                // holds the latest reason.
                                if (payResult == null) {
                                    queryRunning = false;
                                    errorQueryMessage = getString(R.string.pay_failed);
                                } else if (payResult.isSuccess() && payResult.getResultVal().isPaySuccess()) {
                                    // 已经成功支付
                                    handler.removeCallbacks(pollRunnable);

                                    qrcodeImage.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.qrcode_wx_success));
                                    // 报告成功
                                    submitPaySuccess();
                                } else {
                                    // 继续查询
                                    queryRunning = false;
                                    // Covers both a failed query and a successful query that shows
                                    // no payment yet; the reason is kept and polling continues.
                                    errorQueryMessage = payResult.getResultMsg();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String requestId, String message) {
                        // Failures only clear the flag and show no message, so the next 4000 ms
                        // tick retries.
                        queryRunning = false;
                    }

                    @Override
                    public void onFailure(String requestId, String message, Exception ex) {
                        queryRunning = false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 214, RESULT_OK starts a new barcode request with a new trade number,
        // and any other result code reports success.
        if (requestCode == 214) {
            if (resultCode == RESULT_OK) {
                // 重新订单
                requestBarcode();
            } else
                submitPaySuccess();
        }

        // The base handler runs for every request code, including 214.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
