/*
 * Lets a cashier apply a bill discount either as a percentage or as an amount to pay, checks the
 * value against the logged-in cashier's limits, and returns the choice to the calling activity. A
 * caller starts it through actionStartForResult and reads the result with the three static
 * getters. onCreate reads the totals, computes the limits in initDiscountAndHintInfo, then selects
 * percent mode; focus on either field switches mode through discountModeChanged, which sets
 * discType. When the entered value breaks a limit, BillDiscountAuthActivity is opened; its result
 * replaces the limits with the authorizer's, and confirmOrAuth runs once more without offering a
 * second authorization.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;
import com.telvebex.fwyzl.activity.share.BaseActivity;

import app.trade.SpanTextBuilder;

public class BillDiscountActivity extends BaseActivity {
    /**
     * Bill total passed in by the caller; it is both the upper limit in amount mode and the total
     * shown in tvTotal.
     */
    private float totalPay;
    /**
     * Clamped to totalPay when the limits are computed.
     */
    private float canDiscountAmount;
    /**
     * P for percent mode, S for amount mode; decides which field confirmOrAuth reads and which
     * check it applies.
     */
    private String discType;
    /**
     * Account returned by the authorization screen; null until an authorization succeeds.
     */
    private String discountAuthId;

    private CusClearTitleEditText editDiscountPercent;
    private CusClearTitleEditText editDiscountVal;

    private LinearLayout areaDiscountHintPercent;
    private LinearLayout areaDiscountHintVal;
    private TextView tvDiscountPercentHint;
    private TextView tvDiscountPercentInputHint;
    private TextView tvDiscountValHint;
    private TextView tvTotal;

    /**
     * Lowest percent allowed without authorization; at 100 any lower percent needs authorization,
     * and at 0 none does.
     */
    private float discountPercentMax;
    /**
     * Together with discountMin, the inclusive range a typed amount to pay must fall in to pass
     * without authorization.
     */
    private float discountMax;
    private float discountMin;
    /**
     * Set once an authorization returns; it makes initDiscountAndHintInfo use the passed limits
     * even with no logged-in cashier.
     */
    private boolean authorized;

    private static final int RQ_BillDiscountAuthActivity = 10;


    /**
     * Values travel as float extras; the context must be an Activity, since it is cast to one to
     * start for a result.
     */
    public static void actionStartForResult(Context context, double totalPay, double canDiscountAmount, int requestCode) {
        Intent intent = new Intent(context, BillDiscountActivity.class);
        intent.putExtra("totalPay", (float) totalPay);
        intent.putExtra("canDiscountAmount", (float) canDiscountAmount);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    /**
     * Reads the result extras under the same keys confirmOrAuth writes.
     */
    public static String getDiscType(Intent data) { return data.getStringExtra("discType"); }

    public static String getDiscValue(Intent data) { return data.getStringExtra("discValue"); }

    public static String getDiscountAuthId(Intent data) { return data.getStringExtra("discountAuthId"); }

    private void initIntent() {
        Intent intent = getIntent();
        totalPay = intent.getFloatExtra("totalPay", 0);
        canDiscountAmount = intent.getFloatExtra("canDiscountAmount", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, so it precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_discount);
        // Totals are read before the limit computation below needs them.
        initIntent();

        editDiscountPercent = findViewById(R.id.editDiscountPercent);
        editDiscountVal = findViewById(R.id.editDiscountVal);
        areaDiscountHintPercent = findViewById(R.id.areaDiscountHintPercent);
        areaDiscountHintVal = findViewById(R.id.areaDiscountHintVal);
        tvDiscountPercentHint = findViewById(R.id.tvDiscountPercentHint);
        tvDiscountPercentInputHint = findViewById(R.id.tvDiscountPercentInputHint);
        tvDiscountValHint = findViewById(R.id.tvDiscountValHint);
        tvTotal = findViewById(R.id.tvTotal);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrAuth(true);
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Gaining focus in the amount field switches to amount mode and clears the percent field.
        editDiscountVal.setFocusChangeListener(new CusClearTitleEditText.FocusChangeListener() {
            @Override
            public boolean onFocusChange(boolean hasFocus) {
                if (hasFocus)
                    discountModeChanged(false);
                return true;
            }
        });

        editDiscountPercent.setFocusChangeListener(new CusClearTitleEditText.FocusChangeListener() {
            @Override
            public boolean onFocusChange(boolean hasFocus) {
                if (hasFocus)
                    discountModeChanged(true);
                return true;
            }
        });

        // With no cashier the limits fall back to defaults; otherwise the cashier's own percent
        // floor and discount allowance apply.
        PosCashier info = application.getLoginUser().getCashier();
        if (info == null)
            initDiscountAndHintInfo(0, 0);
        else
            initDiscountAndHintInfo((float) info.getDiscAmt(), (float) info.SpDiscAmt);

        // Runs after the limits exist, since it shows the percent input hint only when
        // discountPercentMax is not 100.
        discountModeChanged(true);

        // Shows the label at size 14 and the total at size 16 in two colors.
        SpanTextBuilder.setText(this, tvTotal, new String[]{getString(R.string.discount_amout), totalPay+""}, new int[]{16-2, 16}, new int[]{R.color.text_black, R.color.colorOrange});
    }

    /**
     * Returns RESULT_CANCELED with no extras.
     */
    private void close() {
        Intent intent = new Intent();
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    /**
     * needAuth is true from the confirm button and false after an authorization, so a value that
     * still breaks the new limits shows an error instead of reopening authorization.
     */
    private void confirmOrAuth(boolean needAuth) {
        String discValue;

        if ("P".equals(discType))
            discValue = editDiscountPercent.editor().getText().toString();
        else
            discValue = editDiscountVal.editor().getText().toString();

        if (StringUtil.isEmptyString(discValue)) {
            showShortToast(R.string.discount_empty);
            return;
        }

        if ("P".equals(discType)) {
            // Text that fails to parse becomes -1 and so falls into the range error.
            float percent = StringUtil.parseToFloat(discValue, -1);
            //超出0-100范围提示折扣错误，低于折扣上限才需要重新授权
            if (percent > 100 || percent < 0) {
                showShortToast(R.string.discount_error);
                return;
            } else if (percent < discountPercentMax) {
                if (needAuth)
                    BillDiscountAuthActivity.actionStartForResult(this, RQ_BillDiscountAuthActivity);
                else
                    showShortToast(R.string.discount_error);
                return;
            }
        } else {
            // Example: totalPay 200 and spDiscAmt 30 give the range 170 to 200, so 150 needs
            // authorization; unparseable text becomes -1, below any minimum.
            float needPay = StringUtil.parseToFloat(discValue, -1);
            if (needPay < discountMin || needPay > discountMax) {
                if (needAuth)
                    BillDiscountAuthActivity.actionStartForResult(this, RQ_BillDiscountAuthActivity);
                else
                    showShortToast(R.string.discount_error);
                return;
            }
        }

        if (StringUtil.isEmptyString(discValue)) {
            showShortToast(R.string.discount_empty);
        } else {
            Intent intent = new Intent();
            this.setResult(RESULT_OK, intent);
            intent.putExtra("discType", discType);
            intent.putExtra("discValue", discValue);

            //折扣人id，要么是用户自己的id，要么是上级授权人id
            intent.putExtra("discountAuthId", StringUtil.notNullString(discountAuthId,application.getLoginUser().getAccount()));
            this.finish();
        }
    }


    /**
     * Derives the percent and amount limits and the hint texts from a percent floor and a discount
     * allowance; called from onCreate with the cashier's values and again with the authorizer's.
     */
    private void initDiscountAndHintInfo(float discAmt, float spDiscAmt) {
        String disVal = "100";
        if (canDiscountAmount > totalPay)
            canDiscountAmount = totalPay;


        // Before auth, the branch checks the logged-in cashier, not the arguments. With no cashier
        // and no auth, the passed-in limits are not used.
        if (!authorized && application.getLoginUser().getCashier() == null) {
            // Without a cashier, percent must be 100 and the amount must equal totalPay to pass
            // without authorization.
            showShortToast(R.string.discount_get_failed);
            discountPercentMax = 100;
            discountMax = totalPay;
            discountMin = totalPay;
            tvDiscountValHint.setText(getString(R.string.discount_val_no_auth_hint));
        } else {

            discountPercentMax = discAmt;
            // Example: a floor of 85 gives 8.5 for the hint.
            disVal = NumberUtil.removeFloatEndZero(discountPercentMax / 10);

            //最高的计算方法，应收设为最高金额
            discountMax = totalPay;

            //最低的计算方法，应收减去金额为折扣最低前可以支付的金额，如果此最低金额小于0，则最低金额为0
            //如果金额为0，则说明此账户没指定最低折扣账号,不能自己记账折扣
            discountMin = discountMax - spDiscAmt;
            // Example: totalPay 50 with an allowance of 80 gives -30, raised to 0.
            if (discountMin < 0)
                discountMin = 0;

            if (spDiscAmt == 0) {
                tvDiscountValHint.setText(getString(R.string.discount_val_no_auth_hint));
            } else
                tvDiscountValHint.setText(getString(R.string.discount_val_hint) + discountMin + " - " + discountMax);
        }

        // Picks the percent hint: the no_auth text at 100, the no_limit text at 0, otherwise the
        // floor over ten followed by the discount_zhe string.
        if (100 == discountPercentMax) {
            tvDiscountPercentHint.setText(getString(R.string.discount_val_no_auth_hint));
        }
        else if (0 == discountPercentMax) {
            tvDiscountPercentHint.setText(getString(R.string.discount_val_no_limit_hint));
        }
        else {
            tvDiscountPercentHint.setText(getString(R.string.discount_percent_hint) + disVal + getString(R.string.discount_zhe));
        }

    }

    /**
     * Sets discType, enables one field, disables the other and clears its text, and shows only the
     * matching hint area.
     */
    private void discountModeChanged(boolean percentMode) {
        if (percentMode) {
            discType = "P";
            editDiscountPercent.setEnable(true);
            editDiscountVal.setEnabled(false);

            areaDiscountHintPercent.setVisibility(View.VISIBLE);

            if (discountPercentMax != 100)
                tvDiscountPercentInputHint.setVisibility(View.VISIBLE);
            else//折扣上限为100时不用填此内容
                tvDiscountPercentInputHint.setVisibility(View.GONE);

            areaDiscountHintVal.setVisibility(View.GONE);
            editDiscountVal.editor().setText(StringUtil.emptyString());
        } else {
            discType = "S";
            editDiscountPercent.setEnable(false);
            editDiscountVal.setEnabled(true);

            areaDiscountHintPercent.setVisibility(View.GONE);
            tvDiscountPercentInputHint.setVisibility(View.GONE);

            areaDiscountHintVal.setVisibility(View.VISIBLE);
            editDiscountPercent.editor().setText(StringUtil.emptyString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled authorization leaves the limits and discountAuthId unchanged.
        if (requestCode == RQ_BillDiscountAuthActivity && resultCode == RESULT_OK) {
            float discAmt = (float) data.getDoubleExtra("discAmt", 0);
            float spDiscAmt = (float) data.getDoubleExtra("spDiscAmt", 0);
            // Set before recomputing so the authorizer's limits are used even with no logged-in
            // cashier.
            authorized = true;
            initDiscountAndHintInfo(discAmt, spDiscAmt);

            discountAuthId = data.getStringExtra("discountAuthId");

            // Re-checks the value still in the field against the new limits.
            confirmOrAuth(false);
        }
    }
}
