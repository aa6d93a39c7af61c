/*
 * Takes a card payment for the unpaid amount in an external payment app and records the outcome.
 * On a fresh start, onCreate makes a trade number, stores a prepare record for it through
 * PayFlowManager, and launches the app with request code 10; if the prepare step fails, it shows
 * the message and closes. onActivityResult records a successful payment with the returned trace
 * number and finishes with RESULT_OK; otherwise it shows a failure toast and finishes.
 * awaitingResult controls whether the close and confirm buttons may finish the screen. It is false
 * while the external app is open and is saved with the order number across recreation.
 */
package com.telvebex.fwyzl.activity.newland;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;
import com.telvebex.fwyzl.config.DebugConfig;

import java.util.Locale;

import org.json.JSONObject;

import app.pay.PayFlowManager;
import app.pay2.PayUtil;
import telvebex.model.system.Rslt;
import app.util2.StringUtils;

public class PopNewlandPayActivity extends BaseDialogActivity {
    private Button closeButton; // 关闭指定弹窗的按钮，点击可退出Activity。
    private SimpleDraweeView logoView; // 当前支付Logo。
    private String payType; // 当前支付类型。
    private double amount; // 本次支付金额。
    private String refundAmount; // 退款金额。
    /**
     * False while a reply from the external app is expected; true after a reply or a launch error.
     * isBackAllowed returns it as is.
     */
    private boolean awaitingResult;
    /**
     * Trade number for this payment, created once in onCreate and kept in saved state; the refund
     * launch sends it as order_no too.
     */
    private String orderNo;

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, PopNewlandPayActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private void readIntent() {
        Intent intent = getIntent();
    }

    @Override
    protected boolean isBackAllowed() {
        return awaitingResult;
    }

    private void tryFinish() {
        // Both buttons go through this check, so they finish the screen only when awaitingResult
        // is true.
        if (isBackAllowed()) {
            finish();
        }
    }

    private void finishWithToast(String message) {
        showLongOrShortToast(message);
        finish();
    }

    private void onCloseClick(View currentView) {
        tryFinish(); // 如果不允许返回什么都不做。
    }

    private void onConfirmClick(View currentView) {
        tryFinish(); // 如果不允许返回什么都不做。
    }

    private void setPaidResult() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
    }

    private void finishPaid() {
        setPaidResult();
        finish();
    }

    protected void finishAfterRefund() {
        boolean showFoodNo = DebugConfig.ShowFoodNo;
        finish();
    }

    private void launchPayApp() {
        try {
            //第一个运行的app包名
            ComponentName componentName = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
            // Names the payment app's package and activity explicitly. Any exception during the
            // launch, such as the app being absent, closes the screen with a toast.
            Intent intent = new Intent();
            intent.setComponent(componentName);
            //要传递的参数
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            bundle.putString("pay_tp", "0");
            bundle.putString("proc_tp", "00");
            bundle.putString("proc_cd", "000000");
            // The double becomes text through string concatenation, so 12.5 gives "12.5" and 10
            // gives "10.0".
            bundle.putString("amt", amount + "");
            bundle.putString("order_no", orderNo);
            bundle.putString("appid", getPackageName());
            bundle.putString("time_stamp", PayUtil.getNewlandTimeStamp());
            bundle.putString("print_info", "FWZLPayApp付款");
            intent.putExtras(bundle);

            // Cleared before the launch so the buttons cannot close the screen while the payment
            // app is open; the catch sets it back to true before finishing.
            awaitingResult = false;
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            awaitingResult = true;
            finishWithToast(getString(R.string.lakala_openapp_fail));
        }
    }

    /**
     * Same launch as launchPayApp, but with request code 11, a different proc_cd, and
     * refundAmount, which onCreate sets to an empty string.
     */
    public void refundYlCard() {
        try {
            //第一个运行的app包名
            ComponentName componentName = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            //要传递的参数
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            bundle.putString("pay_tp", "0");
            bundle.putString("proc_tp", "00");
            bundle.putString("proc_cd", "200000");
            bundle.putString("amt", refundAmount);
            bundle.putString("order_no", orderNo);
            bundle.putString("appid", getPackageName());
            bundle.putString("time_stamp", PayUtil.getNewlandTimeStamp());
            bundle.putString("print_info", "POS反结账");
            intent.putExtras(bundle);

            awaitingResult = false;
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            awaitingResult = true;
            finishWithToast(getString(R.string.refund_openapp_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 所有问题均以Toast方式提示。
        if (10 == requestCode) {
            // Any reply re-enables closing before the result code is examined.
            awaitingResult = true;
            switch (resultCode) {
                case Activity.RESULT_OK: // 支付成功
                    logoView.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.ic_pay_lakala_logo));
                    payType = "LKL_";
                    // systraceno stays empty when the reply has no extras, or when txndetail is
                    // missing or is not JSON with that key, since any parse error is caught.
                    String systraceno = StringUtils.emptyString();
                    if (data != null && data.getExtras() != null) {
                        Bundle mBundle = data.getExtras();
                        String pay_tp = mBundle.getString("pay_tp");
                        if (pay_tp == null) {
                            // A missing pay_tp defaults to "0", which gives payType "LKL_0".
                            pay_tp = "0";
                        }
                        String txndetail = mBundle.getString("txndetail");
                        try {
                            JSONObject jsonObject = new JSONObject(txndetail);
                            systraceno = jsonObject.getString("systraceno");
                        } catch (Exception e) {
                            systraceno = StringUtils.emptyString();
                        }
                        payType = "LKL_" + pay_tp;
                    }
                    // The order number is passed for both of the first two identifiers, with the
                    // trace number last.
                    PayFlowManager.getDefaultManager().updateNewlandDevicePaySuccess(
                            application.getDatabase(), orderNo, orderNo, systraceno);
                    // Only this path sets RESULT_OK; every failure path finishes without setting a
                    // result.
                    finishPaid();
                    break;
                // -2 and cancel show the failure text, adding the reply's reason in parentheses
                // when present. For example, the reason "declined" gives "<lakala_pay_fail
                // text>(declined)".
                case -2:
                case Activity.RESULT_CANCELED: {
                    String message = String.format("%s", getString(R.string.lakala_pay_fail));
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String reason = bundle != null ? bundle.getString("reason") : null;
                        if (reason != null) { // 获取失败原因
                            message = String.format("%s(%s)", getString(R.string.lakala_pay_fail), reason);
                            finishWithToast(message);
                        } else {
                            // REASON没有值，按常规显示提示。
                            message = String.format("%s", getString(R.string.lakala_pay_fail));
                            finishWithToast(message);
                        }
                    } else {
                        // 获取不到附加失败原因，按常规显示提示。
                        message = String.format("%s", getString(R.string.lakala_pay_fail));
                        finishWithToast(message);
                    }
                } break;
                // Any other code shows the plain failure text.
                default: {
                    String message = String.format("%s", getString(R.string.lakala_pay_fail));
                    finishWithToast(message);
                } break;
            }
        }
        else if (11 == requestCode) {
            awaitingResult = true;
            // For the refund request, only RESULT_OK finishes the screen; any other result leaves
            // it open with closing enabled.
            if (Activity.RESULT_OK == resultCode)  {
                finishAfterRefund();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads both values back together, but only when orderNo is present in the saved
        // state.
        outState.putString("orderNo", orderNo);
        outState.putBoolean("awaitingResult", awaitingResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iclass_pay);

        readIntent();

        // 获取按钮对象。
        closeButton = (Button)findViewById(R.id.btn_confirm);

        // 获取支付Logo，后续填充该Logo。
        logoView = (SimpleDraweeView)findViewById(R.id.pay_logo);

        // 设定当前应用支付标题。
        TextView payTitle = (TextView)findViewById(R.id.tv_title);
        String payTitleFmt = "%s: %s";
        PayFlowManager pfm = PayFlowManager.getDefaultManager();
        // The title is the need_pay text, a colon, and then the unpaid amount string from
        // PayFlowManager.
        payTitle.setText(String.format(Locale.getDefault(), payTitleFmt, getString(R.string.need_pay),
                pfm.getNotPaidAmountString()));

        findViewById(R.id.btn_close)
                .setOnClickListener((currentView) -> onCloseClick(currentView));
        closeButton.setOnClickListener((currentView) -> onConfirmClick(currentView));

        // 设定初始Logo虚位以待。
        payType = "CRE";
        // A placeholder logo is shown until a successful payment replaces it with the Lakala logo.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(this.getResources())
                .setPlaceholderImage(getResources().getDrawable(R.drawable.ic_pay_yl_logo))
                .build();
        logoView.setHierarchy(hierarchy);

        // 获取当前应该支付的金额。
        amount = PayFlowManager.getDefaultManager().getNotPaidAmount();
        refundAmount = ""; // 重置下退款金额。

        // 基础公共的弹窗设定。
        layoutDialog((ViewGroup)findViewById(R.id.container), 0.9f, -1f, true);

        // 为当前支付自动产生一个跟踪单号。
        if (savedInstanceState != null && savedInstanceState.getString("orderNo") != null) {
            orderNo = savedInstanceState.getString("orderNo");
            awaitingResult = savedInstanceState.getBoolean("awaitingResult");
            return;
        }
        // A new trade number is created, and a prepare record holding the DogNo and the amount as
        // text is stored before the app is launched.
        orderNo = PayUtil.genTradeNo();
        Rslt<String> addResult = PayFlowManager.getDefaultManager().addPayFlowPrepare(
                application.getDatabase(), getAppConfig().DogNo, "" + amount, orderNo);
        // If the prepare record fails, its message is shown and the screen closes without
        // launching the payment app.
        if (!addResult.isDefaultBizSuccess()) {
            showLongOrShortToast(addResult.getMessage());
            finish();
            return;
        }

        // Runs only from onCreate on a fresh start. A recreated activity keeps its orderNo and
        // does not add a prepare record or launch again.
        launchPayApp(); // 后续所有逻辑都来自此
    }
}
