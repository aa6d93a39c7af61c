/*
 * Shows a coupon's details in a dialog and returns RESULT_OK when the user confirms. The caller
 * passes coupon JSON under "cpInfoJson". onCreate reads it, wires the views, parses it into a
 * SaaSCouponItem and hands that to bindCoupon, which fills the code, type, detail, limit and
 * remark fields. Parse or bind errors show a message and close the dialog; the close button
 * finishes without a result.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pay.PayFlowManager;
import app.trade.SpanTextBuilder;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.telvebex.core.domain.coupon.SaaSCouponPluInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import java.util.Locale;

public class PopPaySaaSCouponActivity extends BaseDialogActivity {

    /**
     * Raw coupon JSON from the "cpInfoJson" extra, read once in onCreate before any view is bound.
     */
    private String cpInfoJson;

    private TextView couponCodeText;
    private TextView couponTypeText;
    private TextView couponDetailText;
    private TextView validityText;
    private TextView timeLimitText;
    private TextView categoryLimitText;
    private TextView warehouseLimitText;
    private TextView remarkText;

    private void readCouponJson() {
        Intent intent = getIntent();
        cpInfoJson = intent.getStringExtra("cpInfoJson");
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void bindCoupon(SaaSCouponItem coupon) {
        // Only card coupons (type "A") are bound; any other type shows a message box and returns
        // before any text field is set.
        if (!"A".equals(coupon.CpType)) {
            showMessageBox(getString(R.string.txtNotSupportNonCardCoupon), true);
            return;
        }

        couponCodeText.setText(coupon.CpBarcode);

        if ("N".equals(coupon.CpType)) {
            couponTypeText.setText(getString(R.string.txtCpTypeNorm));
            SpanTextBuilder.setText(this, couponDetailText,
                    new String[] { getString(R.string.txtCpYh), NumberUtils.formatNum(coupon.CpAmt, 2, true) },
                    new int[] {
                            18, 20
                    }, new int[] {
                            R.color.flCouponDetailColor, R.color.flCouponDetailColor
                    });
        } else if ("D".equals(coupon.CpType)) {
            couponTypeText.setText(getString(R.string.txtCpTypeRate));
            SpanTextBuilder.setText(this, couponDetailText,
                    new String[] { NumberUtils.formatNum(coupon.CpAmt / 10.0, 0, true),
                            getString(R.string.txtUnitCpZheText) },
                    new int[] {
                            20, 18
                    }, new int[] {
                            R.color.flCouponDetailColor, R.color.flCouponDetailColor
                    });
        } else if ("G".equals(coupon.CpType)) {
            couponTypeText.setText(getString(R.string.txtCpTypeGiftfood));
            couponDetailText.setText(String.format("%s x %s", coupon.FoodName, coupon.CpFoodQty));
        } else if ("L".equals(coupon.CpType)) {
            couponTypeText.setText(getString(R.string.txtCpTypeLacked));
            couponDetailText.setText(String.format("%s x %s", coupon.FoodName, coupon.CpFoodQty));
        } else if ("A".equals(coupon.CpType)) {
            couponTypeText.setText(getString(R.string.txtCpTypeCard));

            // Card amount label and formatted card amount, followed by the remaining-balance
            // label, to which the balance figure is appended.
            String cardAmount = getString(R.string.txtCouponCardAmt) + NumberUtils.formatNum(coupon.CpCardAmt, 2, false) + " " + getString(R.string.txtCouponCardYe);
            // The remaining balance is the card amount minus the used amount, e.g. 100 and 30.5
            // give "69.50"; the default locale may format it with a comma as the decimal
            // separator.
            String residual = String.format(Locale.getDefault(),"%.2f",
                    (NumberUtils.minusNumbers(coupon.CpCardAmt, coupon.CpUsedAmt)).doubleValue());
            String result = cardAmount + residual;
            couponDetailText.setText(result);

        } else if ("Z".equals(coupon.CpType)) {
            couponTypeText.setText(getString(R.string.txtCpTypeSpecial));

            StringBuilder detailBuilder = new StringBuilder();

            if (coupon.CouponPluInfoList != null) {

                detailBuilder.append(getString(R.string.txtBarcodeAvailable));
                boolean appended = false;

                for (SaaSCouponPluInfo pluInfo : coupon.CouponPluInfoList) {
                    if ("A".equals(pluInfo.PluType)) {
                        detailBuilder.append(pluInfo.PluNo);
                        detailBuilder.append("、");
                        appended = true;
                    }
                }

                if (appended) {
                    detailBuilder.delete(detailBuilder.length() - 1, detailBuilder.length());
                }

                detailBuilder.append(" ");
                detailBuilder.append(getString(R.string.txtBarcodeUnavailable));

                appended = false;

                for (SaaSCouponPluInfo pluInfo : coupon.CouponPluInfoList) {
                    if ("B".equals(pluInfo.PluType)) {
                        detailBuilder.append(pluInfo.PluNo);
                        detailBuilder.append("、");
                        appended = true;
                    }
                }

                if (appended) {
                    detailBuilder.delete(detailBuilder.length() - 1, detailBuilder.length());
                }
            }

            couponDetailText.setText(detailBuilder.toString());
        } else {
            couponTypeText.setText(getString(R.string.txtCpTypeCashOrCard));
            couponDetailText.setText(StringUtils.emptyString());
        }

        validityText.setText(coupon.StartEndDateDesc);
        timeLimitText.setText(coupon.CpLmtTimeDesc);
        categoryLimitText.setText(coupon.CpLmtCatDesc);
        warehouseLimitText.setText(coupon.CpLmtWareIdDesc);

        // Remark parts are joined with newlines only between parts that are present, and step
        // counts the parts already written. For example, a limit of 50 and a remark with no source
        // give two lines: the order-limit line, then the remark.
        StringBuilder sb = new StringBuilder();

        int step = 0;

        // A limit of zero or less leaves out the order-limit line.
        if (coupon.CpLmtAmt > 0) {
            sb.append(getString(R.string.txtOrderLimit)).append(NumberUtils.formatNum(coupon.CpLmtAmt, 2, true))
                    .append(getString(R.string.txtSaleSign));
            step++;
        }

        // A source or remark that is null or only whitespace is skipped.
        if (!StringUtils.isNullOrTrimEmpty(coupon.RcvSource)) {
            if (step > 0) {
                sb.append("\n");
            }

            sb.append(getString(R.string.txtSouce)).append(":").append(coupon.RcvSource);
            step++;
        }

        if (!StringUtils.isNullOrTrimEmpty(coupon.CpRemark)) {
            if (step > 0) {
                sb.append("\n");
            }

            sb.append(coupon.CpRemark);
        }

        remarkText.setText(sb.toString());
    }

    /**
     * 跳转到 PopPaySaaSCouponActivity 页面
     * 
     * @param host
     *             宿主上下文
     * @param data
     *             请求数据
     */
    public static void actionStartForResult(Context host, String data, int requestCode) {

        // host is cast to Activity, so it must be one; data becomes the JSON that readCouponJson
        // reads back.
        Intent intent = new Intent(host, PopPaySaaSCouponActivity.class);
        intent.putExtra("cpInfoJson", data);

        Activity activity = (Activity) host;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 确定
     */
    private void confirm() {
        // The result intent carries no extras; only the RESULT_OK code signals the confirmation.
        setResultOk();
        finish();
    }

    private void setResultOk() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    @Override
    protected boolean isBackAllowed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_pay_saas_coupon);

        readCouponJson();

        couponCodeText = findViewById(R.id.coupon_code);
        couponTypeText = findViewById(R.id.coupon_type);
        couponDetailText = findViewById(R.id.coupon_detail);
        validityText = findViewById(R.id.text_validity);
        timeLimitText = findViewById(R.id.coupon_time);
        categoryLimitText = findViewById(R.id.coupon_category);
        warehouseLimitText = findViewById(R.id.coupon_warehouse);
        remarkText = findViewById(R.id.coupon_remark);

        View confirm = findViewById(R.id.coupon_confirm);
        confirm.setOnClickListener((view) -> onConfirmClick(view));

        TextView textPayTotal = findViewById(R.id.txt_paytotal);
        // Shows the unpaid amount from the shared pay-flow manager, the same figure the QR payment
        // dialog shows.
        textPayTotal.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.txtNeedPay),
                PayFlowManager.getDefaultManager().getNotPaidAmountString()));

        View closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener((view) -> onCloseClick(view));

        hideKeyboard();

        // Any exception from parsing or binding lands here, including a null item that fails when
        // bindCoupon reads its type; it shows a coupon-info error and finishes.
        try {
            SaaSCouponItem item = JsonParser.defaultInstance().fromJson(cpInfoJson, SaaSCouponItem.class);
            bindCoupon(item);
        } catch (Exception ex) {
            showToastOrMsgBox(R.string.txtCouponInfoException);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
