/*
 * List dialog for FwyzlSearchCardInfo entries that shows name, mobile and card ID and returns the
 * chosen index through the base class.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import app.trade.SpanTextBuilder;

import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.fwyzl.R;

import java.util.Collections;
import java.util.List;

public class PopMbCardListActivity extends PopListBaseActivity<FwyzlSearchCardInfo> {

    /**
     * Uses its own row layout instead of the base default.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.layout_recycleview_vipcard_item;
    }

    @Override
    protected Class getItemClass() {
        return FwyzlSearchCardInfo.class;
    }

    @Override
    protected List getDefaultData() {
        return Collections.emptyList();
    }

    /**
     * False keeps the list decoded from the intent, so getDefaultData is unused.
     */
    @Override
    protected boolean useDefaultData() {
        return false;
    }

    @Override
    protected SpannableStringBuilder buildSpannableItem(FwyzlSearchCardInfo d) {
        return SpanTextBuilder.searchCardInfo(this, d);
    }

    /**
     * Joins three label resources with MbName, Mobile and CardID: labels L1, L2, L3 and values A,
     * B, C give "L1A | L2B | L3C".
     */
    @Override
    protected String toDisplayString(FwyzlSearchCardInfo d) {
        return String.format("%s%s | %s%s | %s%s",
                this.getString(R.string.membername), d.MbName,
                this.getString(R.string.mbCardMobile), d.Mobile,
                this.getString(R.string.mbCardNo), d.CardID);
    }

    /**
     * context must be an Activity; the list is sent as JSON via createIntent.
     */
    public static void actionStartForResult(Context context, String title, List<FwyzlSearchCardInfo> dataList, boolean isSpannableString, int requestCode) {
        Intent intent = PopListBaseActivity.createIntent(context, title, dataList, isSpannableString, PopMbCardListActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
