/*
 * Takes payment for the order's unpaid amount through the external payment app and records the
 * outcome as a pay flow. On first creation requestYlCard records a prepared pay flow under a new
 * trade number and starts the payment app with a request bundle. onActivityResult then either
 * shows the failure and re-enables leaving the screen, or reads the terminal's trace number and
 * calls submitPaySuccess, which marks the flow paid and finishes with RESULT_OK. canNavBack is
 * false while a payment is in flight or being reported, and it gates both back navigation and the
 * toolbar. outTradeNo, payCardNo and canNavBack survive recreation, so a restored screen does not
 * start a second payment.
 */
package com.telvebex.fwyzl.activity.lakala;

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

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;

import org.json.JSONObject;

import app.pay.PayFlowManager;
import app.pay2.PayUtil;
import telvebex.model.system.Rslt;

/**
 * 拉卡拉
 *
 */
public class PopPayLakalaActivity extends BaseActivity {

    private SimpleDraweeView imgQrcode;
    private TextView tvPayAmount;
    private Button btnPayFinish;

    /**
     * Unpaid amount as a string. It is recomputed from the pay flow manager in initIntent on every
     * creation and never restored from saved state.
     */
    private String totalPayAmount;
    private String payNo;
    /**
     * Trace number from the payment app's txndetail. It starts empty and is passed to
     * updateLakalaDevicePaySuccess.
     */
    private String payCardNo = StringUtil.emptyString();
    private String bizText;
    private String outTradeNo;
    /**
     * False while a payment is being requested or reported. isBackAllowed and the toolbar handler
     * both read it.
     */
    private boolean canNavBack;

    /**
     * Request code that onActivityResult uses to pick out the payment app's reply.
     */
    private static final int RQ_OUTLakala = 10;

    /**
     * bizText selects the mode: "1" means scan, anything else including null means card, as isScan
     * shows.
     */
    public static void actionStartForResult(Context context, String bizText, int requestCode) {
        Intent intent = new Intent(context, PopPayLakalaActivity.class);
        intent.putExtra("bizText", bizText);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The amount to pay is what the order still owes.
     */
    private void initIntent() {
        this.bizText = getIntent().getStringExtra("bizText");
        this.totalPayAmount = "" + PayFlowManager.getDefaultManager().getNotPaidAmount();
    }

    @Override
    protected boolean isBackAllowed() {
        return this.canNavBack;
    }

    /**
     * Marks the prepared pay flow paid with the terminal's trace number and returns RESULT_OK; the
     * cashier desk submits the order's flows.
     */
    private void submitPaySuccess() {
        this.canNavBack = false;
        // outTradeNo is passed as both of the first two identifiers. On failure the activity stays
        // open with canNavBack still false, and submitPayInfoFailed shows btnPayFinish so the user
        // can retry this same call.
        Rslt<String> rslt = PayFlowManager.getDefaultManager().updateLakalaDevicePaySuccess(application.getDatabase(), outTradeNo, outTradeNo, payCardNo);
        if (!rslt.isDefaultBizSuccess()) {
            submitPayInfoFailed(rslt.getMessage());
            return;
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private boolean isScan() {
        return "1".equals(bizText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ylcard);
        // Must run before isScan and totalPayAmount are read below.
        initIntent();
        tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
        btnPayFinish = (Button) findViewById(R.id.btnPayFinish);
        imgQrcode = (SimpleDraweeView) findViewById(R.id.imgQrcode);
        if (isScan()) {
            // Only the placeholder image differs between scan and card mode.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.lakala_scan)).build();
            imgQrcode.setHierarchy(hierarchy);
        } else {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.ci_tiao)).build();
            imgQrcode.setHierarchy(hierarchy);
        }
        Toolbar toolbar = setupToolbar(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackAllowed())
                    finish();
            }
        });
        // The display value is the truncated text, while the request bundle sends the untruncated
        // totalPayAmount string.
        tvPayAmount.setText(NumberUtil.trancateToString(totalPayAmount, 2));
        // Set true before requestYlCard, which turns it false again. A restored instance
        // overwrites it with the saved value.
        canNavBack = true;
        btnPayFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPaySuccess();
            }
        });
        // A non-null saved state means recreation after the payment app was started. The pending
        // trade's fields are restored instead of requesting a new payment.
        if (savedInstanceState == null)
            requestYlCard();
        else {
            outTradeNo = savedInstanceState.getString("outTradeNo");
            payCardNo = savedInstanceState.getString("payCardNo", StringUtil.emptyString());
            canNavBack = savedInstanceState.getBoolean("canNavBack");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("outTradeNo", outTradeNo);
        outState.putString("payCardNo", payCardNo);
        outState.putBoolean("canNavBack", canNavBack);
    }

    protected void submitPayInfoFailed(String errorMessage) {
        // The service message is wrapped in parentheses after the failure text, for example
        // "<failure text>(reason)".
        String message = getString(R.string.report_pay_finish_failed) + "(" + errorMessage + ")";
        showMessageBox(message, true, true, 5);
        btnPayFinish.setVisibility(View.VISIBLE);
    }

    private void requestYlCard() {
        canNavBack = false;
        // Each request gets a fresh trade number built from the store's dog number. It becomes the
        // order_no sent to the payment app and the key submitPaySuccess uses later.
        outTradeNo = PayUtil.genTradeNo(application.getStoreInfo().getDogNo());
        // The pay flow is recorded as prepared under this number before the payment app opens.
        Rslt<String> addResult = PayFlowManager.getDefaultManager().addPayFlowPrepare(
                application.getDatabase(), getAppConfig().DogNo, totalPayAmount, outTradeNo);
        // If the prepared flow cannot be recorded, the payment app is never opened and the user
        // may leave again.
        if (!addResult.isDefaultBizSuccess()) {
            canNavBack = true;
            showMessageBox(addResult.getMessage(), true, true, 5);
            return;
        }
        try {
            // Explicit component in the payment app's package. If that app is not installed,
            // ActivityNotFoundException is thrown, and the prepared flow recorded above remains.
            ComponentName component = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            // Only pay_tp and proc_cd differ between scan and card mode. The other fields are the
            // same for both.
            if (isScan()) {
                bundle.putString("pay_tp", "1");
                bundle.putString("proc_cd", "660000");
            } else {
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_cd", "000000");
            }
            bundle.putString("proc_tp", "00");
            bundle.putString("amt", totalPayAmount);
            bundle.putString("order_no", outTradeNo);
            bundle.putString("appid", getPackageName());
            bundle.putString("time_stamp", PayUtil.getLakalaTimeStamp());
            bundle.putString("order_info", "FWZLPayApp付款");
            intent.putExtras(bundle);
            startActivityForResult(intent, RQ_OUTLakala);
        }
        catch (ActivityNotFoundException e){
            canNavBack = true;
            showMessageBox(R.string.pay_failed_lakala, true, true, 5);
        }
        catch (Exception e) {
            canNavBack = true;
            showMessageBox(R.string.pay_failed_lakala, true, true, 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to super. Only RQ_OUTLakala is handled here.
        if (RQ_OUTLakala != requestCode)
            super.onActivityResult(requestCode, resultCode, data);
        else if (RQ_OUTLakala == requestCode) {
            // Back navigation is re-enabled on every path except RESULT_OK.
            switch (resultCode) {
                // The payment app's reason is appended to the message when it is present.
                case Activity.RESULT_CANCELED: {
                    canNavBack = true;
                    if (data == null)
                        showMessageBox(R.string.pay_failed, true, true, 5);
                    else {
                        String reason = data.getStringExtra("reason");
                        if (reason == null)
                            showMessageBox(R.string.pay_failed, true, true, 5);
                        else {
                            String message = getString(R.string.pay_failed) + "(" + reason + ")";
                            showMessageBox(message, true, true, 5);
                        }
                    }
                }
                break;

                case Activity.RESULT_OK: {
                    // canNavBack stays false, so the user cannot back out while the success is
                    // being reported.
                    imgQrcode.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.lakala_succeed));
                    payNo = "LKL_";
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        // A missing pay_tp defaults to "0", so payNo becomes "LKL_0".
                        String payTp = bundle.getString("pay_tp");
                        if (payTp == null)
                            payTp = "0";
                        String txndetail = bundle.getString("txndetail");
                        String systraceno = StringUtil.emptyString();
                        try {
                            // Any failure, including a missing or non-JSON txndetail or a missing
                            // key, leaves the trace number empty rather than stopping the success
                            // report.
                            JSONObject jo = new JSONObject(txndetail);
                            systraceno = jo.getString("systraceno");
                        } catch (Exception ex) {
                            systraceno = StringUtil.emptyString();
                        }
                        this.payCardNo = systraceno;
                        this.payNo = "LKL_" + payTp;
                    }
                    // Runs even when data or its extras are null. In that case payCardNo keeps
                    // whatever value it already had.
                    submitPaySuccess();
                }
                break;

                // -2 is handled exactly like RESULT_CANCELED.
                case -2: {
                    canNavBack = true;
                    if (data == null)
                        showMessageBox(R.string.pay_failed, true, true, 5);
                    else {
                        String reason = data.getStringExtra("reason");
                        if (reason == null)
                            showMessageBox(R.string.pay_failed, true, true, 5);
                        else {
                            String message = getString(R.string.pay_failed) + "(" + reason + ")";
                            showMessageBox(message, true, true, 5);
                        }
                    }
                }
                break;

                default:
                    // Any result code other than RESULT_OK, RESULT_CANCELED and -2 shows the
                    // generic failure text without a reason.
                    canNavBack = true;
                    showMessageBox(R.string.pay_failed, true, true, 5);
                    break;
            }
        }
    }
}
