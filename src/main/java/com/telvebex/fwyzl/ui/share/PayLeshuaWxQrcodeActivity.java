/*
 * Shows a payment QR code for the order total and polls the payment service until the payment
 * appears. requestQrcode fetches the image URL and outTradeNo, shows the code and starts
 * pollRunnable. pollRunnable calls queryPayResult every four seconds, and queryRunning keeps only
 * one query in flight. payConfirmed controls leaving: it can be set by the finish button, a paid
 * query or an activity result, and until then isBackAllowed asks the user to confirm instead of
 * exiting. Polling stops on a paid query, when isBackAllowed runs with payConfirmed set, and in
 * onDestroy.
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

public class PayLeshuaWxQrcodeActivity extends PayBaseActivity {
    private TextView payAmountView;
    private TextView tipsText;
    private Button refreshButton;
    private Button finishButton;
    private SimpleDraweeView qrcodeImage;
    private String requestId;

    /**
     * 4000 ms, used as the delay before the first query and between ticks.
     */
    private int queryIntervalMillis = 4 * 1000; // 查询时间间距
    /**
     * Volatile because the query failure callbacks clear it outside runOnUiThread, while the rest
     * of the code changes it on the UI thread.
     */
    private volatile boolean queryRunning;   // 正在查询
    private Handler handler = new Handler();
    /**
     * Re-posts itself after every run, even when a query is still out and queryPayResult returns
     * at once, so it ticks every 4000 ms until removeCallbacks. An exception clears queryRunning
     * so the next tick can try again.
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
            handler.postDelayed(this, queryIntervalMillis);
        }
    };

    /**
     * Set by the finish button, by a query that reports payment, by request 10 returning
     * RESULT_OK, or by request 214 returning anything else. isBackAllowed refuses while it is false.
     */
    private boolean payConfirmed;   // 已经确认完成支付

    /**
     * 启动Activity
     *
     * @param context
     * @param title   Activity标题
     * @param orderId 订单编号
     * @param billNo  账单号
     * @param memo    订单备注
     */
    public static void actionStart(final Context context, final String title, final String orderId, final String billNo, final String memo) {
        // The two values after "LS" go to actionStartBase empty, while title, orderId, billNo and
        // memo are forwarded.
        actionStartBase(context, title, orderId, billNo, "LS", StringUtils.emptyString(), StringUtils.emptyString(), memo, PayLeshuaWxQrcodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_leshua_qrcode);

        // 读取参数
        initIntent();

        payAmountView = (TextView) findViewById(R.id.tvPayAmount);
        tipsText = (TextView) findViewById(R.id.tvTips);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        finishButton = (Button) findViewById(R.id.btnPayFinish);
        qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);
        // INVISIBLE hides the button but keeps its space in the layout.
        refreshButton.setVisibility(View.INVISIBLE);

        setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackAllowed())
                    finish();
            }
        });

        payAmountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));
        // requestQrcode never clears canNavBack, so payConfirmed is what holds back an exit here.
        canNavBack = true;

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQrcode();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before reporting, so leaving is allowed even if the report then fails.
                payConfirmed = true;
                submitPaySuccess();
            }
        });

        // 请求二维码
        requestQrcode();
    }

    @Override
    protected boolean isBackAllowed() {
        // showConfirm gets 10, the request code that onActivityResult turns into confirmation and
        // exit on RESULT_OK.
        if (!payConfirmed) {
            showConfirm(R.string.pay_inprocessing, 10);
            return false;
        }

        // 停止定时查询
        handler.removeCallbacks(pollRunnable);

        return super.isBackAllowed();
    }

    @Override
    protected void submitPayInfoFailed(String errmsg) {
        showMessageBox(getString(R.string.report_pay_finish_failed) + "(" + errmsg + ")", true, true, 5);
        // Shows the finish button again so the user can confirm and report again after a failed
        // report.
        finishButton.setVisibility(View.VISIBLE);
    }

    private void requestQrcode() {
        // The button stays disabled while a request is out so a second tap cannot overlap it, and
        // every callback below enables it again.
        refreshButton.setText(getString(R.string.pay_qrcode_loading));
        refreshButton.setEnabled(false);

        payService.startLeshuapayWxQrcode(
                this,
                retainState,
                application.getStoreInfo().getDogNo(),
                getString(R.string.app_name) + getString(R.string.pay_subject) + "(" + application.getStoreInfo().getDogNo() + ")",
                totalPayAmount,
                getString(R.string.pay_subject), StringUtils.emptyString(), null, "0", null, null,
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(final String requestId, String message, final PayResponse payResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayLeshuaWxQrcodeActivity.this.requestId = requestId;
                                refreshButton.setText(getString(R.string.refresh));
                                refreshButton.setEnabled(true);

                                // A null or unsuccessful response shows a message and starts no
                                // polling.
                                if (payResult == null) {
                                    showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                                    return;
                                }
                                if (!payResult.isSuccess()) {
                                    // The request-failed text is passed as the alternative for a
                                    // missing result message.
                                    showMessageBox(StringUtils.notNullString(payResult.getResultMsg(), getString(R.string.pay_qrcode_request_failed)), true, true, 5);
                                    return;
                                }
                                // picUrl is the address of the QR image. outTradeNo is kept
                                // because every status query identifies the trade by it.
                                qrcodeImage.setImageURI(Uri.parse(payResult.getResultVal().getPicUrl()));
                                outTradeNo = payResult.getResultVal().getOutTradeNo();
                                // The first query runs 4000 ms later, and after that pollRunnable
                                // re-posts itself.
                                handler.postDelayed(pollRunnable, queryIntervalMillis);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String requestId, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayLeshuaWxQrcodeActivity.this.requestId = requestId;
                                refreshButton.setText(getString(R.string.refresh));
                                refreshButton.setEnabled(true);
                                showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String requestId, String message, Exception ex) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayLeshuaWxQrcodeActivity.this.requestId = requestId;
                                refreshButton.setText(getString(R.string.refresh));
                                refreshButton.setEnabled(true);
                                showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                            }
                        });
                    }
                });
    }

    // 发送支付结果查询
    private void queryPayResult() {
        // Skips this tick while a query is still unanswered. Only the callbacks below or an
        // exception in pollRunnable reset the flag.
        if (queryRunning)
            return;

        queryRunning = true;
        // Each query sends a fresh number from PayUtil.genTradeNo(), along with the requestId and
        // outTradeNo saved by requestQrcode.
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
                                // A null result keeps polling and records a generic failure
                                // message in errorQueryMessage.
                                if (payResult == null) {
                                    queryRunning = false;
                                    errorQueryMessage = getString(R.string.pay_failed);
                                } else if (payResult.isSuccess() && payResult.getResultVal().isPaySuccess()) {
                                    // 已经成功支付
                                    handler.removeCallbacks(pollRunnable);

                                    qrcodeImage.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.qrcode_wx_success));
                                    // GONE removes the refresh button from the layout, so no new
                                    // code can be requested after payment.
                                    refreshButton.setVisibility(View.GONE);

                                    // 报告成功
                                    payConfirmed = true;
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
        // Request 10 with RESULT_OK confirms and then leaves through isBackAllowed, which also stops
        // polling.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                payConfirmed = true;
                if (isBackAllowed())
                    finish();
            }
        } else if (requestCode == 214) {
            // For request code 214, RESULT_OK requests a new QR code, and any other result
            // confirms and reports success without leaving.
            if (resultCode == RESULT_OK) {
                // 重新订单
                requestQrcode();
            } else {
                payConfirmed = true;
                submitPaySuccess();
            }
        }

        // The base handler runs for every request code after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending ticks so no query starts after the activity is gone.
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }
}
