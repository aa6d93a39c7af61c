/*
 * List dialog that shows CjWareInfo entries by Name and returns the chosen index through the base
 * class.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import app.trade.SpanTextBuilder;

import com.telvebex.core.domain.cj.CjWareInfo;
import com.telvebex.fwyzl.R;

import java.util.Collections;
import java.util.List;

public class PopJiCunListActivity extends PopListBaseActivity<CjWareInfo> {

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_recycleview_ji_cun_item;
    }

    @Override
    protected Class getItemClass() {
        return CjWareInfo.class;
    }

    @Override
    protected List getDefaultData() {
        return Collections.emptyList();
    }

    /**
     * Returning false keeps the list decoded from the intent JSON, so getDefaultData is unused.
     */
    @Override
    protected boolean useDefaultData() {
        return false;
    }

    /**
     * Spannable mode shows only Name, as one segment styled through SpanTextBuilder with the green
     * color resource.
     */
    @Override
    protected SpannableStringBuilder buildSpannableItem(CjWareInfo d) {
        return SpanTextBuilder.convertTxtToSpannableStrings(this, new String[] {d.Name}, new int[] {14}, new int[] {R.color.green});
    }

    @Override
    protected String toDisplayString(CjWareInfo d) {
        return d.Name;
    }

    /**
     * createIntent serializes the list to JSON, and onCreate decodes it as CjWareInfo through
     * getItemClass; context must be an Activity.
     */
    public static void actionStartForResult(Context context, String title, List<CjWareInfo> dataList, boolean isSpannableString, int requestCode) {
        Intent intent = PopListBaseActivity.createIntent(context, title, dataList, isSpannableString, PopJiCunListActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
