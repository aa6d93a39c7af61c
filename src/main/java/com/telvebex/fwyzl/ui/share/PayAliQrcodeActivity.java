/*
 * Runs a QR-code payment. onCreate requests a payment QR code through PayHelper, shows it as an
 * image, and then polls the payment status by outTradeNo every four seconds until it succeeds. A
 * successful query shows a success image, hides the refresh button and calls submitPaySuccess from
 * PayBaseActivity. Leaving is guarded by confirmExit: the first back attempt opens a confirmation
 * screen instead. The screen can close once the user confirms with RESULT_OK, presses finish, or
 * the payment succeeds. The polling runnable is removed on success, on a confirmed exit and on
 * destroy, and the destroyed flag makes any later tick return without querying or reposting.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayAliQrcodeActivity extends PayBaseActivity {

    public static void actionStart(Context context, String totalPayAmount, String title, String tableNo, String uniqueFlowNo) {
        // Uses the same launch path as the barcode screen, but with empty strings in both slots
        // after "ALI" because no scanned code is involved.
        actionStartBase(context, totalPayAmount, title, tableNo, "ALI", StringUtil.emptyString(), StringUtil.emptyString(), uniqueFlowNo, PayAliQrcodeActivity.class);
    }

    private TextView tvPayAmount;
    private TextView tvTips;
    private Button btnRefresh;
    private Button btnPayFinish;
    private SimpleDraweeView imgQrcode;

    /**
     * Poll interval, in milliseconds.
     */
    private int TIME = 4000;
    private Handler handler = new Handler();

    /**
     * Request code for the exit confirmation; onActivityResult matches on it.
     */
    private final static int RQ_QrcodeActivityExit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ali_qrcode);

        initIntent();

        tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
        tvTips = (TextView) findViewById(R.id.tvTips);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnPayFinish = (Button) findViewById(R.id.btnPayFinish);
        imgQrcode = (SimpleDraweeView) findViewById(R.id.imgQrcode);

        final Toolbar toolbar = setupToolbar(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBackAllowed()) {
                    finish();
                }
            }
        });

        tvPayAmount.setText(NumberUtil.trancateToString(totalPayAmount, 2));
        canNavBack = true;
        // Refresh asks for a new QR code, and requestQrcode disables the button until the response
        // arrives.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestQrcode();
            }
        });
        btnPayFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the exit as confirmed so that a later back leaves without asking again.
                confirmExit = true;
                submitPaySuccess();
            }
        });

        requestQrcode();
    }

    /**
     * False until the user confirms leaving, presses finish, or the payment is confirmed; while it
     * is false, back only asks for confirmation.
     */
    private boolean confirmExit;

    @Override
    protected boolean isBackAllowed() {
        if (!confirmExit) {
            // showConfirm comes from the base class, and its answer arrives in onActivityResult
            // under RQ_QrcodeActivityExit.
            showConfirm(R.string.pay_inprocessing, RQ_QrcodeActivityExit);
            return false;
        } else {
            // Once the exit is confirmed, polling stops first and the base class then decides
            // whether leaving is allowed.
            handler.removeCallbacks(runnable);
            return super.isBackAllowed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled confirmation, leaves the screen and the polling as
        // they were.
        if (requestCode == RQ_QrcodeActivityExit && resultCode == Activity.RESULT_OK) {
            // Set before calling isBackAllowed, so this second pass takes the leaving branch instead
            // of prompting again.
            confirmExit = true;
            if (isBackAllowed()) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void submitPayInfoFailed(String reason) {
        // The reason is appended in parentheses, and the finish button is made visible so the user
        // can report completion again.
        String msg = getString(R.string.report_pay_finish_failed) + "(" + reason + ")";
        showMessageBox(msg, true, true, 5);
        btnPayFinish.setVisibility(View.VISIBLE);
    }

    private void requestQrcode() {
        // The button shows a loading label and is disabled during the request; both outcomes
        // enable it again and restore the refresh label.
        btnRefresh.setText(getString(R.string.pay_qrcode_loading));
        btnRefresh.setEnabled(false);
        PayHelper.requestPayQrcode(this, true, this.application.getStoreInfo().getDogNo(), getString(R.string.pay_subject), totalPayAmount, getString(R.string.pay_subject), StringUtil.emptyString(), null, StringUtil.emptyString(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                btnRefresh.setText(getString(R.string.refresh));
                btnRefresh.setEnabled(true);

                PayResponse resp = PayResponse.parseJsonResponse(new String(bytes));
                if (resp == null) {
                    showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
                } else if (!resp.isSuccess()) {
                    // Shows the server's message, with notNullString falling back to the generic
                    // failure text.
                    showMessageBox(StringUtil.notNullString(resp.getResultMsg(), getString(R.string.pay_qrcode_request_failed)), true, true, 5);
                } else {
                    // The QR text is URL-encoded as UTF-8 and passed as the data parameter of an
                    // image-rendering endpoint. If encoding throws, the picture URL that the
                    // server returned is used instead.
                    String url = StringUtil.emptyString();
                    try {
                        url = "https://www.qrservice.example/pay/api/MakeQRCode.aspx?data=" + URLEncoder.encode(resp.getResultVal().getQrCode(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        url = resp.getResultVal().getPicUrl();
                    }
                    imgQrcode.setImageURI(Uri.parse(url));
                    // Stored for requestQuery, and the first status check is then scheduled four
                    // seconds later.
                    outTradeNo = resp.getResultVal().getOutTradeNo();
                    handler.postDelayed(runnable, TIME);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                btnRefresh.setText(getString(R.string.refresh));
                btnRefresh.setEnabled(true);
                showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
            }
        });
    }

    private boolean isQuerying;

    private void requestQuery() {
        // Only one query can be in flight; the guard stays set after a success, so no further
        // query is sent after that.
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
                        // Stops polling, replaces the code with the success image, hides refresh,
                        // and sets confirmExit so that back no longer asks before leaving.
                        handler.removeCallbacks(runnable);
                        imgQrcode.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.success));
                        btnRefresh.setVisibility(View.GONE);
                        confirmExit = true;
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

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        // Checked by the runnable, because a QR response still in flight can schedule a tick after
        // onDestroy has removed the pending one.
        destroyed = true;
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Reschedules itself every time; only removeCallbacks (on payment, a confirmed exit or
     * destroy) or the screen being destroyed ends the loop. Exceptions from the query are
     * swallowed so polling continues.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips the repost, which ends the loop.
            if (destroyed) {
                return;
            }
            try {
                requestQuery();
            } catch (Exception e) {
            }

            handler.postDelayed(this, TIME);
        }
    };

}
