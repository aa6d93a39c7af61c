/*
 * Runs after the sellout check for a Douyin coupon. It records the matched menu food as the coupon
 * target and opens the numeric editor to choose how many certificates to redeem. The editor
 * returns under 1002, which is the value of REQ_CONSUME_DY. It carries the verify_token as its
 * extra, and onActivityResult passes that token and the count to consumeDyCoupon.
 */
package com.telvebex.fwyzl.activity.share;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinSku;

import app.util2.NumberUtils;
import app.util2.StringUtils;

import telvebex.model.system.ActionWith;

class DouyinCountAction extends ActionWith<FoodInfo> {
    private final MenuBaseActivity activity;
    /** 核销的目标菜品 */
    private final FoodInfo data;
    private final DouyinSku sku;
    private final DouyinPrepareResponse response;

    DouyinCountAction(MenuBaseActivity activity, FoodInfo data, DouyinSku sku, DouyinPrepareResponse response) {
        this.activity = activity;
        this.data = data;
        this.sku = sku;
        this.response = response;
    }

    @Override
    public void doAction(FoodInfo info) {
        MenuBaseActivity.setCouponTargetFood(activity, data);
        // 输入核销数量
        String tips = String.format(activity.getString(R.string.coupon_sku_count), sku.title, "" + response.data.certificates.size());
        // market_price goes through convertFenToYuan, is parsed to a double with 0 as fallback,
        // and is shortened for display.
        String money = String.format(activity.getString(R.string.coupon_sale_price), String.format("  %s", NumberUtils.getShortString(StringUtils.parseToDouble(StringUtils.convertFenToYuan(sku.market_price), 0))));
        // The number of certificates in the prepare response is passed beside two 1s.
        // consumeDyCoupon later takes at most that many certificate codes.
        PopNumbericEditorActivity.actionStartForResult(activity,
                activity.getString(R.string.douyin_coupon_count),
                tips,
                "  ".concat(money),
                activity.getString(R.string.coupon_redeem),
                1,
                response.data.certificates.size(),
                1,
                1002,
                response.data.verify_token);
    }
}
