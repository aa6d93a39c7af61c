/*
 * Receives the sellout result for a coupon's menu food and continues the coupon flow on the UI
 * thread. For a sold-out food it shows a confirm dialog, and that dialog's button runs the
 * follow-up through ConfirmRemoveClick. Otherwise the follow-up runs at once with the stored food.
 */
package com.telvebex.fwyzl.activity.share;

import com.telvebex.core.domain.FoodInfo;
import com.sunmi.paylib.R;

import telvebex.model.system.ActionWith;

/** 检查菜品是否沽清，未沽清或确认后执行后续动作 */
class CouponRemoveAction extends ActionWith<Boolean> {
    private final MenuBaseActivity activity;
    private final ActionWith<FoodInfo> with;
    private final FoodInfo info;

    CouponRemoveAction(MenuBaseActivity activity, ActionWith<FoodInfo> with, FoodInfo info) {
        this.activity = activity;
        this.with = with;
        this.info = info;
    }

    @Override
    public void doAction(Boolean isSellout) {
        // The result is posted to the UI thread, so the dialog can be shown whatever thread
        // delivers the sellout answer.
        activity.runOnUiThread(() -> confirmAndRemoveFood(isSellout, with, info));
    }

    /** 沽清时先确认 */
    private void confirmAndRemoveFood(Boolean isSellout, ActionWith<FoodInfo> with, FoodInfo info) {
        if (isSellout) {
            // Cancel has no listener, so declining closes the dialog and the coupon flow stops
            // there.
            activity.showAlertDialog(activity,
                    activity.getString(R.string.food_sold_out_title),
                    activity.getString(R.string.coupon_food_sold_out_confirm),
                    activity.getString(R.string.confirm),
                    activity.getString(R.string.cancel),
                    new ConfirmRemoveClick(this, with, info),
                    null, true, true);

        } else if (with != null) {    // 未沽清，直接执行
            with.doAction(info);
        }
    }
}
