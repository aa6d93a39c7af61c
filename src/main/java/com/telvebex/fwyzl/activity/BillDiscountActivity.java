package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * Lets the cashier choose a percentage ("P") or an amount to pay ("S"). It returns discType,
 * discValue and discountAuthId, or RESULT_CANCELED on close.
 */
public class BillDiscountActivity extends BaseDialogActivity {
    private double totalPay;
    private double canDiscountAmount;
    private String discType;
    private String discountAuthId;

    private CusClearTitleEditText editDiscountPercent;
    private CusClearTitleEditText editDiscountVal;

    private LinearLayout areaDiscountHintPercent;
    private LinearLayout areaDiscountHintVal;
    private TextView tvDiscountPercentHint;
    private TextView tvDiscountPercentInputHint;
    private TextView tvDiscountValHint;

    private double discountPercentMax;
    private double discountMax;
    private double discountMin;

    private static final int RQ_BillDiscountAuthActivity = 10;

    /**
     * context must be an Activity, or the cast throws.
     */
    public static void actionStartForResult(Context context, double totalPay, double canDiscountAmount, int requestCode) {
        Intent intent = new Intent(context, BillDiscountActivity.class);
        intent.putExtra("totalPay", totalPay);
        intent.putExtra("canDiscountAmount", canDiscountAmount);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getDiscType(Intent data) {
        return data.getStringExtra("discType");
    }

    public static String getDiscValue(Intent data) {
        return data.getStringExtra("discValue");
    }

    public static String getDiscountAuthId(Intent data) {
        return data.getStringExtra("discountAuthId");
    }

    private void initIntent() {
        Intent intent = getIntent();
        totalPay = intent.getDoubleExtra("totalPay", 0);
        canDiscountAmount = intent.getDoubleExtra("canDiscountAmount", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_discount);
        initIntent();

        editDiscountPercent = findViewById(R.id.editDiscountPercent);
        editDiscountVal = findViewById(R.id.editDiscountVal);
        areaDiscountHintPercent = findViewById(R.id.areaDiscountHintPercent);
        areaDiscountHintVal = findViewById(R.id.areaDiscountHintVal);
        tvDiscountPercentHint = findViewById(R.id.tvDiscountPercentHint);
        tvDiscountPercentInputHint = findViewById(R.id.tvDiscountPercentInputHint);
        tvDiscountValHint = findViewById(R.id.tvDiscountValHint);

        findViewById(R.id.btnConfirm).setOnClickListener(v -> confirmOrAuth(true));
        findViewById(R.id.btnClose).setOnClickListener(v -> close());

        editDiscountVal.setFocusChangeListener(hasFocus -> {
            if (hasFocus)
                discountModeChanged(false);
            return true;
        });
        editDiscountPercent.setFocusChangeListener(hasFocus -> {
            if (hasFocus)
                discountModeChanged(true);
            return true;
        });

        PosCashier info = application.getLoginUser().getCashier();
        if (info == null)
            initDiscountAndHintInfo(0, 0);
        else
            initDiscountAndHintInfo(info.getDiscAmt(), info.SpDiscAmt);

        // The input hint depends on discountPercentMax, so this runs after the limits are set.
        discountModeChanged(true);

        SpanTextBuilder.setAmountText(this, (TextView) findViewById(R.id.tvTotal), getString(R.string.discount_amout), totalPay + "", 16, 12, R.color.text_black);
    }

    private void close() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * needAuth is true from the button. After a successful auth it is false, so a value still out
     * of range shows an error instead of reopening the auth screen.
     */
    private void confirmOrAuth(boolean needAuth) {
        String discValue;

        if ("P".equals(discType))
            discValue = editDiscountPercent.editor().getText().toString();
        else
            discValue = editDiscountVal.editor().getText().toString();

        if ("P".equals(discType)) {
            double percent = StringUtils.parseToDouble(discValue, -1);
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
            double needPay = StringUtils.parseToDouble(discValue, -1);
            // The value is what the customer pays and must lie in [discountMin, discountMax].
            if (needPay < discountMin || needPay > discountMax) {
                if (needAuth)
                    BillDiscountAuthActivity.actionStartForResult(this, RQ_BillDiscountAuthActivity);
                else
                    showShortToast(R.string.discount_error);
                return;
            }
        }

        if (StringUtils.isNullOrTrimEmpty(discValue)) {
            showShortToast(R.string.discount_empty);
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            intent.putExtra("discType", discType);
            intent.putExtra("discValue", discValue);
            //折扣人id，要么是用户自己的id，要么是上级授权人id
            intent.putExtra("discountAuthId", StringUtils.notNullString(discountAuthId, application.getLoginUser().getAccount()));
            finish();
        }
    }

    /**
     * Also called after auth with the authorizer's limits, which replace the current ones.
     */
    private void initDiscountAndHintInfo(double discAmt, double spDiscAmt) {
        String disVal = "100";
        if (canDiscountAmount > totalPay)
            canDiscountAmount = totalPay;

        // The branch checks the logged-in cashier, not the arguments.
        if (application.getLoginUser().getCashier() == null) {
            showShortToast(R.string.discount_get_failed);
            discountPercentMax = 100;
            discountMax = 0;
            discountMin = 0;
            tvDiscountValHint.setText(getString(R.string.discount_val_no_auth_hint));
        } else {
            discountPercentMax = discAmt;
            // The percentage is divided by 10 for display: 85 becomes 8.5 before discount_zhe.
            disVal = NumberUtils.removeDoubleEndZero(discountPercentMax / 10);

            //最高的计算方法，应收设为最高金额
            discountMax = totalPay;

            //最低的计算方法，应收减去金额为折扣最低前可以支付的金额，如果此最低金额小于0，则最低金额为0
            discountMin = discountMax - spDiscAmt;
            if (discountMin < 0)
                discountMin = 0;

            if (spDiscAmt == 0) {
                tvDiscountValHint.setText(getString(R.string.discount_val_no_auth_hint));
            } else
                tvDiscountValHint.setText(getString(R.string.discount_val_hint) + discountMin + " - " + discountMax);
        }

        // A limit of 100 means no self-discount is allowed. A limit of 0 means there is no limit.
        if (100 == discountPercentMax) {
            tvDiscountPercentHint.setText(getString(R.string.discount_val_no_auth_hint));
        } else if (0 == discountPercentMax) {
            tvDiscountPercentHint.setText(getString(R.string.discount_val_no_limit_hint));
        } else {
            tvDiscountPercentHint.setText(getString(R.string.discount_percent_hint) + disVal + getString(R.string.discount_zhe));
        }
    }

    /**
     * The other editor is cleared, so confirmOrAuth only reads the field for the active discType.
     */
    private void discountModeChanged(boolean percentMode) {
        if (percentMode) {
            discType = "P";
            editDiscountPercent.setEnable(true);
            editDiscountVal.setEnabled(false);
            areaDiscountHintPercent.setVisibility(View.VISIBLE);
            //折扣上限为100时不用填此内容
            tvDiscountPercentInputHint.setVisibility(discountPercentMax != 100 ? View.VISIBLE : View.GONE);
            areaDiscountHintVal.setVisibility(View.GONE);
            editDiscountVal.editor().setText(StringUtils.emptyString());
        } else {
            discType = "S";
            editDiscountPercent.setEnable(false);
            editDiscountVal.setEnabled(true);
            areaDiscountHintPercent.setVisibility(View.GONE);
            tvDiscountPercentInputHint.setVisibility(View.GONE);
            areaDiscountHintVal.setVisibility(View.VISIBLE);
            editDiscountPercent.editor().setText(StringUtils.emptyString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RQ_BillDiscountAuthActivity && resultCode == RESULT_OK) {
            initDiscountAndHintInfo(BillDiscountAuthActivity.getDiscAmt(data), BillDiscountAuthActivity.getSpDiscAmt(data));
            // If this stays null, confirmOrAuth falls back to the logged-in account.
            discountAuthId = BillDiscountAuthActivity.getDiscountAuthId(data);
            confirmOrAuth(false);
        }
    }
}
