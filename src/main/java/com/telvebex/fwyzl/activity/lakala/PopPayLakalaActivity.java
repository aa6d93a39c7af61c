package com.telvebex.fwyzl.activity.lakala;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import java.util.Locale;

import org.json.JSONObject;

import app.pay.PayFlowManager;
import app.pay2.PayUtil;
import app.util2.StringUtils;
import telvebex.model.system.Rslt;

/**
 * Records a pending pay flow for the unpaid amount and hands it to the Lakala payment app, by card
 * (bizText "0") or by scan ("1"). On its OK result the flow is marked paid and RESULT_OK is
 * returned; every failure finishes without a result.
 */
public class PopPayLakalaActivity extends BaseDialogActivity {
    private static final int RQ_OUTLakala = 10;

    private SimpleDraweeView logoView;
    private String bizText;
    private String orderNo;
    private double amount;
    private boolean awaitingResult;

    public static void actionStartForResult(Context context, String bizText, int requestCode) {
        Intent intent = new Intent(context, PopPayLakalaActivity.class);
        intent.putExtra("bizText", bizText);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * "1" selects scan mode; anything else, including null, card mode.
     */
    private boolean isScan() {
        return "1".equals(bizText);
    }

    /**
     * Back and close work only while no request is held by the payment app.
     */
    @Override
    protected boolean isBackAllowed() {
        return awaitingResult;
    }

    private void tryFinish() {
        if (isBackAllowed()) {
            finish();
        }
    }

    private void finishWithToast(String message) {
        showLongOrShortToast(message);
        finish();
    }

    private void requestYlCard() {
        try {
            ComponentName component = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            // Scan mode and card mode differ only in pay_tp and proc_cd.
            if (isScan()) {
                bundle.putString("pay_tp", "1");
                bundle.putString("proc_cd", "660000");
            } else {
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_cd", "000000");
            }
            bundle.putString("proc_tp", "00");
            bundle.putString("amt", amount + "");
            bundle.putString("order_no", orderNo);
            bundle.putString("appid", getPackageName());
            bundle.putString("time_stamp", PayUtil.getLakalaTimeStamp());
            bundle.putString("order_info", "FWZLPayApp付款");
            intent.putExtras(bundle);
            awaitingResult = false;
            startActivityForResult(intent, RQ_OUTLakala);
        } catch (Exception e) {
            // Also taken when the payment app is not installed (ActivityNotFoundException).
            awaitingResult = true;
            finishWithToast(getString(R.string.lakala_openapp_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RQ_OUTLakala != requestCode) {
            return;
        }
        awaitingResult = true;
        switch (resultCode) {
            case Activity.RESULT_OK: {
                logoView.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.ic_pay_lakala_logo));
                String systraceno = StringUtils.emptyString();
                if (data != null) {
                    // A missing or unparsable txndetail leaves the trace number empty.
                    try {
                        systraceno = new JSONObject(data.getExtras().getString("txndetail")).getString("systraceno");
                    } catch (Exception e) {
                        systraceno = StringUtils.emptyString();
                    }
                }
                PayFlowManager.getDefaultManager().updateLakalaDevicePaySuccess(application.getDatabase(), orderNo, orderNo, systraceno);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } break;
            // -2 is handled exactly like a cancel; the app's reason is appended when present.
            case -2:
            case Activity.RESULT_CANCELED: {
                String reason = data == null || data.getExtras() == null ? null : data.getExtras().getString("reason");
                if (reason == null) {
                    finishWithToast(getString(R.string.lakala_pay_fail));
                } else {
                    finishWithToast(String.format("%s(%s)", getString(R.string.lakala_pay_fail), reason));
                }
            } break;
            default:
                finishWithToast(getString(R.string.lakala_pay_fail));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iclass_pay);
        bizText = getIntent().getStringExtra("bizText");

        logoView = (SimpleDraweeView) findViewById(R.id.pay_logo);
        TextView payTitle = (TextView) findViewById(R.id.tv_title);
        payTitle.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.need_pay),
                PayFlowManager.getDefaultManager().getNotPaidAmountString()));
        findViewById(R.id.btn_close).setOnClickListener(v -> tryFinish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> tryFinish());

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(getResources().getDrawable(isScan() ? R.drawable.ic_pay_lakala_logo : R.drawable.ic_pay_yl_logo))
                .build();
        logoView.setHierarchy(hierarchy);
        layoutDialog((ViewGroup) findViewById(R.id.container), 0.9f, -1f, true);

        // A new trade number per launch, recorded as a prepare flow before the payment app opens.
        amount = PayFlowManager.getDefaultManager().getNotPaidAmount();
        orderNo = PayUtil.genTradeNo();
        Rslt<String> addResult = PayFlowManager.getDefaultManager().addPayFlowPrepare(
                application.getDatabase(), getAppConfig().DogNo, "" + amount, orderNo);
        if (!addResult.isDefaultBizSuccess()) {
            showLongOrShortToast(addResult.getMessage());
            finish();
            return;
        }
        requestYlCard();
    }
}
