/*
 * Runs after the sellout check for a Meituan coupon. It stores the matched menu food as the coupon
 * target and opens the numeric editor for the redeem count. The editor is labelled with the deal
 * title, the available count and the deal value. Its result returns under 1004, the value of
 * REQ_CONSUME_MT, with extInfo (the receipt code) as the extra that consumeMtCoupon sends on.
 */
package com.telvebex.fwyzl.activity.share;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;

import app.util2.NumberUtils;

import telvebex.model.system.ActionWith;

class MeituanCountAction extends ActionWith<FoodInfo> {
    private final MenuBaseActivity activity;
    /** 核销的目标菜品 */
    private final FoodInfo info;
    private final MeituanCouponPrepare prepare;
    private final String extInfo;

    MeituanCountAction(MenuBaseActivity activity, FoodInfo info, MeituanCouponPrepare prepare, String extInfo) {
        this.activity = activity;
        this.info = info;
        this.prepare = prepare;
        this.extInfo = extInfo;
    }

    @Override
    public void doAction(FoodInfo info) {
        MenuBaseActivity.setCouponTargetFood(activity, this.info);
        // 输入核销数量
        String tips = String.format(activity.getString(R.string.coupon_sku_count), prepare.dealTitle, "" + prepare.count);
        String money = String.format(activity.getString(R.string.coupon_sale_price), String.format("  %s", NumberUtils.getShortString(prepare.dealValue)));
        // minConsume is raised to at least 1 for both values placed around prepare.count. For
        // example, minConsume 0 gives 1, and minConsume 3 stays 3.
        PopNumbericEditorActivity.actionStartForResult(activity,
                activity.getString(R.string.meituan_coupon_count),
                tips,
                "  ".concat(money),
                activity.getString(R.string.coupon_redeem),
                Math.max(prepare.minConsume, 1),
                prepare.count,
                Math.max(prepare.minConsume, 1),
                1004,
                extInfo);
    }
}
