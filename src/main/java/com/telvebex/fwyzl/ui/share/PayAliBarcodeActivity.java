/*
 * Runs a barcode payment. onCreate sends the amount and the scanned code to the pay service
 * through PayHelper. If that payment is not yet confirmed, a Handler loop queries its status by
 * outTradeNo every four seconds. When either the first request or a query reports success, the
 * screen shows a success image and calls submitPaySuccess, inherited from PayBaseActivity, to
 * report the finished payment. canNavBack, shared with the base class, is cleared while the
 * barcode request is in flight and set again when that request fails. An allowed back or
 * destruction of the screen removes the pending poll.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import app.pay2.PayResponse;
import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

import cz.msebera.android.httpclient.Header;

public class PayAliBarcodeActivity extends PayBaseActivity {

    /**
     * Passes the literal "ALI", an empty string, the barcode and the flow number to
     * actionStartBase, which starts this class.
     */
    public static void actionStart(Context context, String totalPayAmount, String title, String tableNo, String barcode, String uniqueFlowNo) {
        actionStartBase(context, totalPayAmount, title, tableNo, "ALI", StringUtil.emptyString(), barcode, uniqueFlowNo, PayAliBarcodeActivity.class);
    }

    private TextView tvPayAmount;
    private Button btnPayFinish;
    private SimpleDraweeView imgQrcode;

    /**
     * Delay between status queries, in milliseconds.
     */
    private int TIME = 4000;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ali_barcode);

        initIntent();

        tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
        btnPayFinish = (Button) findViewById(R.id.btnPayFinish);
        imgQrcode = (SimpleDraweeView) findViewById(R.id.imgQrcode);

        final Toolbar toolbar = setupToolbar(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow goes through the same isBackAllowed check as other back paths,
                // so polling stops before the screen finishes.
                if (isBackAllowed()) {
                    finish();
                }
            }
        });

        tvPayAmount.setText(NumberUtil.trancateToString(totalPayAmount, 2));
        // Set here, but requestBarcode below clears it again straight away until its response
        // arrives.
        canNavBack = true;
        btnPayFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPaySuccess();
            }
        });

        requestBarcode();
    }

    @Override
    protected boolean isBackAllowed() {
        boolean allowed = super.isBackAllowed();
        // Polling stops only when the base class allows leaving; if back is refused, the query
        // loop keeps running.
        if (allowed) {
            handler.removeCallbacks(runnable);
        }
        return allowed;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending poll so that the runnable does not run again after destruction.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void submitPayInfoFailed(String reason) {
        // The reason is appended in parentheses, and the finish button is made visible so the user
        // can call submitPaySuccess again.
        String msg = getString(R.string.report_pay_finish_failed) + "(" + reason + ")";
        showMessageBox(msg, true, true, 5);
        btnPayFinish.setVisibility(View.VISIBLE);
    }

    private void requestBarcode() {
        // Blocks back navigation while the barcode request is outstanding. Only the two failure
        // paths below restore it, so both a paid result and a pending one leave it cleared.
        canNavBack = false;
        PayHelper.requestPayBarcode(this, true, this.application.getStoreInfo().getDogNo(), getString(R.string.pay_subject), totalPayAmount, getString(R.string.pay_subject), StringUtil.emptyString(), null, StringUtil.emptyString(), this.bizText, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null parse result and a non-success response both end in a message box with
                // back allowed again, and no polling starts.
                PayResponse resp = PayResponse.parseJsonResponse(new String(bytes));
                if (resp == null) {
                    showMessageBox(R.string.pay_failed, true, true, 5);
                    canNavBack = true;
                } else if (!resp.isSuccess()) {
                    showMessageBox(resp.getResultMsg(), true, true, 5);
                    canNavBack = true;
                } else {
                    // outTradeNo is stored before branching because requestQuery uses it to look
                    // up the payment.
                    outTradeNo = resp.getResultVal().getOutTradeNo();
                    if (resp.getResultVal().isPaySuccess()) {
                        imgQrcode.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.success));
                        submitPaySuccess();
                    } else {
                        // The payment is still pending, so the first status query runs four
                        // seconds from now.
                        handler.postDelayed(runnable, TIME);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessageBox(R.string.pay_failed, true, true, 5);
                canNavBack = true;
            }
        });
    }

    private boolean isQuerying;

    private void requestQuery() {
        // isQuerying allows only one query in flight, so a tick that arrives while one is
        // outstanding does nothing. The flag is cleared on every outcome except success, so once a
        // success arrives no further query is sent.
        if (!isQuerying) {
            isQuerying = true;
            PayHelper.requestPayQuery(this, true, this.application.getStoreInfo().getDogNo(), null, outTradeNo, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    PayResponse resp = PayResponse.parseJsonResponse(new String(bytes));
                    if (resp == null) {
                        isQuerying = false;
                        // errorQueryMessage keeps the latest failure text for the base class, and
                        // polling continues.
                        errorQueryMessage = getString(R.string.pay_failed);
                    } else if (resp.isSuccess() && resp.getResultVal().isPaySuccess()) {
                        // The loop is stopped before the success is reported.
                        handler.removeCallbacks(runnable);
                        imgQrcode.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.success));
                        submitPaySuccess();
                    } else {
                        isQuerying = false;
                        errorQueryMessage = resp.getResultMsg();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A network failure only clears the guard, so the next tick tries again.
                    isQuerying = false;
                }
            });
        }
    }

    /**
     * Reschedules itself every time; only removeCallbacks (on success, back or destroy) ends the loop. An
     * exception from requestQuery is swallowed so polling continues.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                requestQuery();
            } catch (Exception e) {
            }

            handler.postDelayed(this, TIME);
        }
    };

}
