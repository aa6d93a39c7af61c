/*
 * Base dialog for online payments: it reads the barcode, foods and amount extras, sends barcode,
 * QR code, close and query requests through the PayChannel that getPayService supplies, and passes
 * each callback on to the abstract hooks. The requests share state: responded is cleared when a
 * request starts and set in its callback, tradeNo is stored by the pay callbacks and reused by
 * close and query, and querying lets only one status query run at a time. startCountdown2 runs a
 * task posted on a Handler every 1000 ms, which counts down while no query is running. The task
 * stops when the count reaches zero, when isPaid returns true, or when a post fails, and in each
 * case it runs onFinal. readIntentExtras has to run before any pay call, because those calls read
 * barcode, totalFee and foods.
 */
package com.telvebex.fwyzl.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.pay.PayFlowManager;

import app.pay2.PayResponse;
import app.pay2.PayUtil;

import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import pay.api.PayChannel;

import telvebex.model.system.Action;
import telvebex.model.system.IAction;

import app.util2.StringUtils;

public abstract class PopOnlinePayBaseDialogActivity extends BaseDialogActivity {

    /**
     * The one task scheduled now, kept so that a restart or stopPolling can remove it from the
     * handler.
     */
    private Runnable pollTask;
    /**
     * Cleared when a request starts and set in each of its callbacks; while no countdown runs,
     * isBackAllowed returns it, so back is refused until the pending request has answered.
     */
    protected boolean responded = false;

    /**
     * Puts the three extras under the keys that readIntentExtras reads back; payActivityType is
     * the activity the intent starts.
     */
    protected static Intent buildPayIntent(Context context, String barcode, double totalFee, String foods, Class payActivityType) {
        Intent intent = new Intent(context, payActivityType);
        intent.putExtra(FIELD_BARCODE, barcode);
        intent.putExtra(FIELD_FOODS, foods);
        intent.putExtra(FIELD_TOTALFEE, totalFee);
        return intent;
    }

    private static final String FIELD_BARCODE = "barcode";

    protected String barcode;

    private static final String FIELD_FOODS = "foods";

    protected String foods;

    private static final String FIELD_TOTALFEE = "totalFee";

    /**
     * counter field for polling task
     */
    private int countdown;

    /**
     * Defaults to 0 when the extra is missing; requests send it as "" + totalFee, so 12 becomes
     * "12.0" and 12.5 becomes "12.5".
     */
    protected double totalFee;

    protected abstract void stopLoading();

    protected abstract PayChannel getPayService();

    protected abstract void onPayResult(boolean success, String msg, String tradeNo, String payNo);

    protected abstract void onCloseResult(boolean success, String msg, String tradeNo, int goNext, String orderNo);

    protected abstract void onReadIntent(Intent data);

    protected abstract void onQueryResult(boolean success, String msg, String tradeNo, String orderNo);

    protected abstract void onQueryClosed(String msg, String tradeNo, String orderNo);

    /**
     * Checked by the countdown task after each tick; returning true ends polling before the count
     * reaches zero.
     */
    protected abstract boolean isPaid();

    protected abstract void onQrcodeResult(boolean success, String msg, String tradeNo, String url, String payNo);

    protected abstract void startLoading();

    /**
     * Stored by the barcode and QR callbacks and sent by close and query; it stays null until a
     * pay callback has arrived.
     */
    protected String tradeNo;

    /**
     * Back is refused while the countdown runs; otherwise it is allowed only once the last request
     * has answered.
     */
    @Override
    protected boolean isBackAllowed() {
        if (polling) {
            //收款中，不允许后退
            return false;
        } else {
            //未收款时，需要有操作结果才能后退
            return responded;
        }
    }

    /**
     * goNext and payNo are not used in the request itself; they are passed unchanged to
     * onCloseResult, where payNo fills the orderNo parameter.
     */
    protected void closeOrder(final String payNo, final int goNext) {
        final PayChannel service = this.getPayService();
        if (service == null) {
            return;
        }
        this.startLoading();
        this.responded = false;
        // Does nothing when getPayService returns null, so no loading is shown and responded is
        // left as it was.
        service.startClose(this,
                tradeNo,
                false,
                application.getStoreInfo().getDogNo(),
                payNo,
                StringUtils.emptyString(),
                PayUtil.genTradeNo(),
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(String tradeNo, String message, PayResponse response) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        PopOnlinePayBaseDialogActivity.this.stopLoading();
                        // A call without a response body counts as a failed close and uses the
                        // string resource as its message.
                        if (response == null) {
                            PopOnlinePayBaseDialogActivity.this.onCloseResult(false, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_close), tradeNo, goNext, payNo);
                        } else if (response.isSuccess()) {
                            // A successful call reports success only if the result says the order
                            // is closed; otherwise it reports the server message as a failure.
                            PopOnlinePayBaseDialogActivity.this.onCloseResult(response.getResultVal().isClosed(), response.getResultMsg(), tradeNo, goNext, payNo);
                        } else {
                            PopOnlinePayBaseDialogActivity.this.onCloseResult(false, response.getResultMsg(), tradeNo, goNext, payNo);
                        }
                    }

                    @Override
                    public void onFailure(String tradeNo, String message, Exception ex) {
                        // Both failure overloads are handled the same way: mark responded, hide
                        // loading, report failure with the given message.
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        PopOnlinePayBaseDialogActivity.this.stopLoading();
                        PopOnlinePayBaseDialogActivity.this.onCloseResult(false, message, tradeNo, goNext, payNo);
                    }

                    @Override
                    public void onFailure(String tradeNo, String message) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        PopOnlinePayBaseDialogActivity.this.stopLoading();
                        PopOnlinePayBaseDialogActivity.this.onCloseResult(false, message, tradeNo, goNext, payNo);
                    }
                });
    }

    /**
     * Time between ticks in milliseconds. Because no tick counts while a query is pending, a count
     * of 40 takes at least about 40 seconds.
     */
    private final int pollingInterval = 1000;

    /**
     * Reads the fields back from the keys set in buildPayIntent, then hands the intent to
     * onReadIntent so the subclass can read its own extras.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        barcode = intent.getStringExtra(FIELD_BARCODE);
        foods = intent.getStringExtra(FIELD_FOODS);
        totalFee = intent.getDoubleExtra(FIELD_TOTALFEE, 0);
        onReadIntent(intent);
    }

    /**
     * Set true only after the first post succeeds, and set false on every stop path. The subclass
     * uses it to block manual queries.
     */
    protected boolean polling = false;

    /**
     * start polling runnable
     *
     * @param second  countdown second by second
     * @param onTick  Action which is performed on every tick while no query is running
     * @param onFinal Action which is performed after polling stops
     */
    protected void startCountdown2(final int second, final IAction.With1<Integer> onTick, final Action onFinal) {
        // Calling again resets the count and replaces the running task, so it restarts the
        // countdown rather than adding a second one.
        countdown = second;
        // Created lazily; a plain new Handler() binds to the calling thread's Looper, so this must
        // be called on a thread that has one, such as the UI thread.
        if (handler == null) {
            handler = new Handler();
        }
        // Removes the earlier task so that two runnables never tick the same counter.
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        pollTask = new Runnable() {
            @Override
            public void run() {
                //*requirement to stop the polling task   1. countdown is not positive   2. handler can no longer post
                if (countdown <= 0) {//No.1 stop condition
                    handler.removeCallbacks(pollTask);
                    polling = false;
                    if (onFinal != null) {
                        onFinal.doAction();
                    }
                    return;
                }
                // While a query is in flight the count and onTick pause, but isPaid is still
                // checked and the task is posted again.
                if (!querying) {
                    --countdown;
                    if (onTick != null) {
                        onTick.doAction(countdown);
                    }
                }
                if (isPaid()) {
                    handler.removeCallbacks(pollTask);
                    polling = false;
                    if (onFinal != null) {
                        onFinal.doAction();
                    }
                } else if (!handler.postDelayed(this, pollingInterval)) {//No.2 stop condition
                    polling = false;
                    if (onFinal != null) {
                        onFinal.doAction();
                    }
                }

            }
        };
        // The first run is delayed by one interval; polling becomes true only if that post was
        // accepted.
        if (!handler.postDelayed(pollTask, pollingInterval)) {
            polling = false;
            if (onFinal != null) {
                onFinal.doAction();
            }
        } else {
            polling = true;
        }
    }

    /**
     * Sends the scanned barcode for payment. Every callback marks responded, hides loading and
     * stores tradeNo before calling onPayResult, so a later query or close uses that trade number.
     */
    protected void startBarcodePay(final String payNo) {
        PayChannel service = this.getPayService();
        if (service == null) {
            return;
        }
        this.startLoading();
        this.responded = false;

        final String attach;
        // With no table number, attach is just the collect string; with table "5" it reads
        // "<collect>(<table label>:5)", where both parts come from string resources.
        if (StringUtils.isNullOrTrimEmpty(PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().TableNo)) {
            attach = getString(R.string.urlencode_tx_sk);
        } else {
            attach = String.format("%s(%s:%s)", getString(R.string.urlencode_tx_sk), getString(R.string.id_table), PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().TableNo);
        }
        // Each call gets a fresh number from PayUtil.genTradeNo; the payNo from the caller is sent
        // separately and is the value the callbacks report.
        service.startBarcode(this, retainState,
                barcode,
                false,
                application.getStoreInfo().getDogNo(),
                String.format("%s%s(%s)", getString(com.umeng.umzid.R.string.app_name), getString(R.string.urlencode_tx_sk), application.getStoreInfo().getDogNo()), //Title
                "" + totalFee,
                attach,
                StringUtils.emptyString(),
                payNo,
                PayUtil.genTradeNo(),
                "0",
                new PayBaseHandler<PayResponse>() {
                    public void onSuccess(String tradeNo, String message, PayResponse response) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        PopOnlinePayBaseDialogActivity.this.stopLoading();
                        PopOnlinePayBaseDialogActivity.this.tradeNo = tradeNo;
                        if (response == null) {
                            PopOnlinePayBaseDialogActivity.this.onPayResult(false, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay), tradeNo, payNo);
                        } else {
                            if (response.isSuccess()) {
                                // Success needs both a successful call and a result that says the
                                // payment went through; either one failing reports the server
                                // message as a failure.
                                if (response.getResultVal().isPaySuccess()) {
                                    PopOnlinePayBaseDialogActivity.this.onPayResult(true, response.getResultMsg(), tradeNo, payNo);
                                } else {
                                    PopOnlinePayBaseDialogActivity.this.onPayResult(false, response.getResultMsg(), tradeNo, payNo);
                                }
                            } else {
                                PopOnlinePayBaseDialogActivity.this.onPayResult(false, response.getResultMsg(), tradeNo, payNo);
                            }
                        }
                    }

                    public void onFailure(String tradeNo, String message, Exception ex) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        PopOnlinePayBaseDialogActivity.this.stopLoading();
                        PopOnlinePayBaseDialogActivity.this.tradeNo = tradeNo;
                        // The failure text is the given message followed by the pay-failure
                        // resource in parentheses, for example "timeout(<pay failure text>)".
                        PopOnlinePayBaseDialogActivity.this.onPayResult(false, String.format("%s(%s)", message, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay)), tradeNo, payNo);
                    }

                    @Override
                    public void onFailure(String tradeNo, String message) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        PopOnlinePayBaseDialogActivity.this.stopLoading();
                        PopOnlinePayBaseDialogActivity.this.tradeNo = tradeNo;
                        PopOnlinePayBaseDialogActivity.this.onPayResult(false, String.format("%s(%s)", message, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay)), tradeNo, payNo);
                    }
                });
    }

    /**
     * isWx chooses the WeChat or the Alipay QR request; both send the same arguments and share one
     * handler, which passes the picture URL to onQrcodeResult only on success.
     */
    protected void startQrcodePay(final String payNo, boolean isWx) {
        PayChannel service = this.getPayService();
        if (service == null) {
            return;
        }
        this.responded = false;
        this.startLoading();

        PayBaseHandler payHandler = new PayBaseHandler<PayResponse>() {
            @Override
            public void onSuccess(String tradeNo, String message, PayResponse response) {
                PopOnlinePayBaseDialogActivity.this.responded = true;
                PopOnlinePayBaseDialogActivity.this.stopLoading();
                PopOnlinePayBaseDialogActivity.this.tradeNo = tradeNo;
                if (response == null)
                    PopOnlinePayBaseDialogActivity.this.onQrcodeResult(false, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_create_qrcode), tradeNo, null, payNo);
                else if (response.isSuccess()) {
                    // Only this path carries a URL; every failure path passes null.
                    PopOnlinePayBaseDialogActivity.this.onQrcodeResult(true, response.getResultMsg(), tradeNo, response.getResultVal().getPicUrl(), payNo);
                } else {
                    PopOnlinePayBaseDialogActivity.this.onQrcodeResult(false, response.getResultMsg(), tradeNo, null, payNo);
                }
            }

            @Override
            public void onFailure(String tradeNo, String message, Exception e) {
                PopOnlinePayBaseDialogActivity.this.responded = true;
                PopOnlinePayBaseDialogActivity.this.stopLoading();
                PopOnlinePayBaseDialogActivity.this.tradeNo = tradeNo;
                PopOnlinePayBaseDialogActivity.this.onQrcodeResult(false, String.format("%s(%s)", message, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay)), tradeNo, null, payNo);
            }

            @Override
            public void onFailure(String tradeNo, String message) {
                PopOnlinePayBaseDialogActivity.this.responded = true;
                PopOnlinePayBaseDialogActivity.this.stopLoading();
                PopOnlinePayBaseDialogActivity.this.tradeNo = tradeNo;
                PopOnlinePayBaseDialogActivity.this.onQrcodeResult(false, String.format("%s(%s)", message, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay)), tradeNo, null, payNo);
            }
        };
        if (isWx)
            service.startWxQrcode(this, retainState,
                    application.getStoreInfo().getDogNo(),
                    getString(com.umeng.umzid.R.string.app_name) + getString(R.string.urlencode_tx_sk) + "(" + application.getStoreInfo().getDogNo() + ")", //Title
                    "" + totalFee,
                    getString(R.string.urlencode_tx_sk),
                    StringUtils.emptyString(),
                    PayUtil.genTradeNo(),
                    "0",
                    foods,
                    payNo,
                    payHandler);
        else//如果是支付宝
            service.startAliQrcode(this, retainState,
                    application.getStoreInfo().getDogNo(),
                    getString(com.umeng.umzid.R.string.app_name) + getString(R.string.urlencode_tx_sk) + "(" + application.getStoreInfo().getDogNo() + ")", //Title
                    "" + totalFee,
                    getString(R.string.urlencode_tx_sk),
                    StringUtils.emptyString(),
                    PayUtil.genTradeNo(),
                    "0",
                    foods,
                    payNo,
                    payHandler);
    }

    /**
     * Returns at once if a query is already pending, so the countdown, which calls this on every
     * tick, never stacks requests. progress only decides whether the loading overlay is shown; the
     * countdown passes false.
     */
    protected void queryPayStatus(final String payNo, final boolean progress) {
        PayChannel service = this.getPayService();
        if (service == null) {
            return;
        }
        if (querying) {
            return;
        }
        // Set before the request and cleared in every callback; while it is true, the countdown
        // neither counts nor ticks.
        querying = true;
        if (progress) {
            this.startLoading();
        }
        this.responded = false;
        service.startQuery2(this,
                tradeNo,
                false,
                application.getStoreInfo().getDogNo(),
                payNo,
                StringUtils.emptyString(),
                PayUtil.genTradeNo(),
                new PayBaseHandler<PayResponse>() {
                    public void onSuccess(String tradeNo, String message, PayResponse response) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        querying = false;
                        if (progress) {
                            PopOnlinePayBaseDialogActivity.this.stopLoading();
                        }
                        if (response == null) {
                            PopOnlinePayBaseDialogActivity.this.onQueryResult(false,
                                    PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay),
                                    tradeNo, payNo);
                        } else if (response.isSuccess()) {
                            // A closed order goes to onQueryClosed instead of onQueryResult, even
                            // if the result also carries a pay-success flag.
                            if (response.getResultVal().isClosed()) {
                                PopOnlinePayBaseDialogActivity.this.onQueryClosed(response.getResultMsg(), tradeNo, payNo);
                            } else {
                                // Reports paid or not paid from the result's pay-success flag.
                                PopOnlinePayBaseDialogActivity.this.onQueryResult(response.getResultVal().isPaySuccess(), response.getResultMsg(), tradeNo, payNo);
                            }
                        } else {
                            PopOnlinePayBaseDialogActivity.this.onQueryResult(false, response.getResultMsg(), tradeNo, payNo);
                        }
                    }

                    public void onFailure(String tradeNo, String message, Exception ex) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        querying = false;
                        if (progress) {
                            PopOnlinePayBaseDialogActivity.this.stopLoading();
                        }
                        PopOnlinePayBaseDialogActivity.this.onQueryResult(false, String.format("%s(%s)", message, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay)), tradeNo, payNo);
                    }

                    @Override
                    public void onFailure(String tradeNo, String message) {
                        PopOnlinePayBaseDialogActivity.this.responded = true;
                        querying = false;
                        if (progress) {
                            PopOnlinePayBaseDialogActivity.this.stopLoading();
                        }
                        PopOnlinePayBaseDialogActivity.this.onQueryResult(false, String.format("%s(%s)", message, PopOnlinePayBaseDialogActivity.this.getString(R.string.pay_mesg_failure_pay)), tradeNo, payNo);
                    }
                });
    }

    /**
     * Shared by queryPayStatus and the countdown task; it pauses the count while a query is
     * running.
     */
    private boolean querying = false;

    /**
     * Stays null until startCountdown2 runs, so stopPolling does nothing before a countdown has
     * started.
     */
    private Handler handler;

    /**
     * onFinal runs only if a task had been scheduled; if none was, nothing happens and onFinal is
     * skipped.
     */
    protected void stopPolling(Action onFinal) {
        if (handler != null && pollTask != null) {
            handler.removeCallbacks(pollTask);
            polling = false;
            if (onFinal != null) {
                onFinal.doAction();
            }
        }
    }
}
