/*
 * Card payment screen that launches an external payment app with the amount and a generated trade
 * number, then reports the outcome. onCreate reads the payment details through initIntent, shows
 * the amount and starts the payment at once. onActivityResult handles three request codes. Code 10
 * is the payment itself, whose success is recorded in payNo and payCardNo and reported with
 * submitPaySuccess. Code 11 is a return through the same app and closes the screen on success. For
 * code 214, an OK result starts that return and any other result reports again. canNavBack is
 * cleared while the payment app is open and set again on each payment failure.
 */
package com.telvebex.fwyzl.ui.newland;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import app.pay2.PayUtil;
import app.util2.NumberUtils;
import app.util2.StringUtils;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.ui.share.PayBaseActivity;

import org.json.JSONObject;

/**
 * 银行卡支付页面
 */

public class NewlandPayActivity extends PayBaseActivity {

    private SimpleDraweeView qrCodeView;
    private TextView amountView;
    private Button finishButton;

    /**
     * Opens this page through actionStartBase, adding the fixed value "CRE" and an empty string
     * to the caller's arguments.
     */
    public static void actionStart(Context context, String cashier, String amount, String payType,
                                   String payRemark, String authCode) {
        actionStartBase(context, cashier, amount, payType, "CRE", StringUtils.emptyString(), payRemark, authCode,
                NewlandPayActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ylcard);

        // initIntent runs before totalPayAmount and title are used below.
        initIntent();
        amountView = (TextView) findViewById(R.id.tvPayAmount);
        finishButton = (Button) findViewById(R.id.btnPayFinish);
        qrCodeView = (SimpleDraweeView) findViewById(R.id.imgQrcode);

        // The placeholder stays in the image view until the success image is set after a completed
        // payment.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).
                setPlaceholderImage(getResources().getDrawable(R.drawable.ci_tiao)).build();
        qrCodeView.setHierarchy(hierarchy);

        setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar back closes the screen only when isBackAllowed returns true.
                if (isBackAllowed()) {
                    finish();
                }
            }
        });

        amountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));
        // Navigation is allowed only until startPayment clears the flag just below.
        canNavBack = true;
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPaySuccess();
            }
        });

        startPayment();
    }

    @Override
    protected void submitPayInfoFailed(String reason) {
        // After a failed report the finish button is shown so the user can run submitPaySuccess
        // again.
        showMessageBox(getString(R.string.report_pay_finish_failed) + "(" + reason + ")", true, true, 5);
        finishButton.setVisibility(View.VISIBLE);
    }

    private void startPayment() {
        // Back navigation is blocked from here until the payment app replies or cannot be
        // launched.
        canNavBack = false;
        // A new trade number is made for each attempt from the store's getDogNo value.
        // refundYlCard later sends this same number to reverse the payment.
        outTradeNo = PayUtil.genTradeNo(application.getStoreInfo().getDogNo());
        try {
            // The payment app is addressed by an explicit component, so if it is not installed,
            // startActivityForResult throws ActivityNotFoundException.
            ComponentName componentName = new ComponentName("com.newland.caishen",
                    "com.newland.caishen.ui.activity.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            Bundle bundle = new Bundle();
            // These fields follow the payment app's request format. proc_cd 000000 is used for
            // this sale, while refundYlCard sends 200000 for a return.
            bundle.putString("msg_tp", "0200");
            bundle.putString("pay_tp", "0");
            bundle.putString("proc_tp", "00");
            bundle.putString("proc_cd", "000000"); // 200000 退货
            // The amount is sent as the unformatted string from the intent, not the rounded value
            // shown on screen.
            bundle.putString("amt", totalPayAmount);
            bundle.putString("order_no", outTradeNo);
            bundle.putString("appid", this.getPackageName());
            bundle.putString("time_stamp", PayUtil.getNewlandTimeStamp());
            bundle.putString("print_info", "FWZLPayApp付款");
            intent.putExtras(bundle);
            // Request code 10 routes the reply to the payment branch of onActivityResult.
            startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {
            // Both launch failures re-enable back navigation and show the same device error.
            canNavBack = true;
            showMessageBox(R.string.pay_failed_device_yl, true, true, 5);
        } catch (Exception e) {
            canNavBack = true;
            showMessageBox(R.string.pay_failed_device_yl, true, true, 5);
        }
    }

    /**
     * Sends a return for the current outTradeNo and totalPayAmount, so startPayment must have set
     * the trade number first. The reply comes back under request code 11.
     */
    public void refundYlCard() {
        try {
            ComponentName componentName = new ComponentName("com.newland.caishen",
                    "com.newland.caishen.ui.activity.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            bundle.putString("pay_tp", "0");
            bundle.putString("proc_tp", "00");
            bundle.putString("proc_cd", "200000"); // 200000 退货
            bundle.putString("amt", totalPayAmount);
            bundle.putString("order_no", outTradeNo);
            bundle.putString("appid", this.getPackageName());
            bundle.putString("time_stamp", PayUtil.getNewlandTimeStamp());
            bundle.putString("print_info", "POS反结账");
            intent.putExtras(bundle);
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            // Here a missing payment app and any other launch error show different messages,
            // unlike in startPayment.
            showMessageBox(R.string.refund_failed, true, true, 5);
        } catch (Exception e) {
            showMessageBox(R.string.refund_error, true, true, 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When notDispatchActivityResult is true, the result goes to the base handling and none of
        // the branches below run.
        if (notDispatchActivityResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (10 == requestCode) {
            String payType, reason, data1, posTradeNo;
            switch (resultCode) {
                // The payment is reported even without result data; in that case payNo stays
                // "LKL_".
                case Activity.RESULT_OK:
                    // The success image replaces the placeholder before the report is sent.
                    qrCodeView.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.lakala_succeed));

                    payNo = "LKL_";
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        payType = "0";
                        // pay_tp defaults to "0" when absent, which gives payNo "LKL_0".
                        String payTp = bundle.getString("pay_tp");
                        if (payTp != null) {
                            payType = payTp;
                        }
                        data1 = bundle.getString("txndetail");
                        posTradeNo = StringUtils.emptyString();
                        // txndetail is parsed as JSON to read systraceno. A missing or malformed
                        // value throws inside the try and leaves posTradeNo empty.
                        try {
                            JSONObject jsonObject = new JSONObject(data1);
                            posTradeNo = jsonObject.getString("systraceno");
                        } catch (Exception ignore) {
                        }
                        // payCardNo receives the trace number from the reply, or the empty string
                        // when none could be read.
                        payCardNo = posTradeNo;
                        payNo = "LKL_" + payType;
                    }
                    submitPaySuccess();
                    break;
                // A reason supplied by the payment app is appended to the failure message.
                case Activity.RESULT_CANCELED:
                    canNavBack = true;
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        reason = bundle.getString("reason");
                        if (reason != null) {
                            showMessageBox(getString(R.string.pay_failed) + "(" + reason + ")", true, true, 5);
                            return;
                        }
                    }
                    showMessageBox(R.string.pay_failed, true, true, 5);
                    break;
                // Result code -2 is handled like a cancel: a reason extra, when present, is
                // appended to the failure message.
                case -2:
                    canNavBack = true;
                    if (data != null) {
                        reason = data.getStringExtra("reason");
                        if (reason != null) {
                            showMessageBox(getString(R.string.pay_failed) + "(" + reason + ")", true, true, 5);
                            return;
                        }
                    }
                    showMessageBox(R.string.pay_failed, true, true, 5);
                    break;
                // Any other result code shows the plain failure message without reading the
                // returned data.
                default:
                    canNavBack = true;
                    showMessageBox(R.string.pay_failed, true, true, 5);
            }
            return;
        } else if (11 == requestCode) {
            // Only a completed return closes the screen. A failed or cancelled return leaves it
            // open with no message.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 214) {
            // An OK result starts the return through the payment app; any other result sends the
            // payment report again.
            if (resultCode == Activity.RESULT_OK) {
                refundYlCard();
            } else {
                submitPaySuccess();
            }
        }
    }
}
