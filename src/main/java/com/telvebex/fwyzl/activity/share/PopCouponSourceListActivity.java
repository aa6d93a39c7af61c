/*
 * Shows a fixed two-row picker of coupon sources built from string resources, with no server call.
 * The caller reads the chosen row through the base class's getSelectedIndex: isDyProductCoupon
 * checks for index 0 and isMtProductCoupon for index 1. The order of the rows in getDefaultData
 * must stay in step with these two indices.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import com.telvebex.fwyzl.R;

import java.util.Arrays;
import java.util.List;

/**
 * Picker for where a product coupon comes from: Douyin (row 0) or Meituan (row 1).
 */
public class PopCouponSourceListActivity extends PopListBaseActivity<String> {

    @Override
    protected Class getItemClass() {
        return String.class;
    }

    @Override
    protected List getDefaultData() {
        // Row 0 is Douyin and row 1 is Meituan. Swapping them would swap what the two checks below
        // report.
        return Arrays.asList(getString(R.string.i9_coupon_source_dy), getString(R.string.i9_coupon_source_mt));
    }

    @Override
    protected boolean useDefaultData() {
        return true;
    }

    @Override
    protected SpannableStringBuilder buildSpannableItem(String d) {
        return new SpannableStringBuilder(d);
    }

    @Override
    protected String toDisplayString(String d) {
        return d;
    }

    public static void actionStartForResult(Context context, String title, boolean isSpannableString, int requestCode) {
        Intent intent = PopListBaseActivity.createIntent(context, title, null, isSpannableString, PopCouponSourceListActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static boolean isDyProductCoupon(Intent data) {
        // Any other index, including no selection, makes both checks false.
        return getSelectedIndex(data) == 0;
    }

    public static boolean isMtProductCoupon(Intent data) {
        return getSelectedIndex(data) == 1;
    }
}
