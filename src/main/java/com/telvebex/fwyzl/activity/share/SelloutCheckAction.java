/*
 * Receives the sellout result for a food being added and completes the add on the UI thread. For a
 * sold-out food it shows a confirm dialog, and that dialog's button adds the food through
 * ConfirmAddClick. Otherwise the food is added at once as a plain, non-clicked add with the stored
 * quantity, request code and extra.
 */
package com.telvebex.fwyzl.activity.share;

import com.telvebex.core.domain.FoodInfo;
import com.sunmi.paylib.R;

import telvebex.model.system.ActionWith;

/** 检查菜品是否沽清，再加入点单 */
class SelloutCheckAction extends ActionWith<Boolean> {
    /**
     * Package-visible so ConfirmAddClick can reach the activity through this action.
     */
    final MenuBaseActivity activity;
    private final FoodInfo info;
    private final double qty;
    private final int requestCode;
    private final Object extra;

    SelloutCheckAction(MenuBaseActivity activity, FoodInfo info,
                       double qty, int requestCode, Object extra) {
        this.activity = activity;
        this.info = info;
        this.qty = qty;
        this.requestCode = requestCode;
        this.extra = extra;
    }

    @Override
    public void doAction(Boolean isSellout) {
        // The result is posted to the UI thread so the dialog can be shown whatever thread
        // delivers it.
        activity.runOnUiThread(() -> confirmAndAddFood(isSellout, info, qty, requestCode, extra));
    }

    /** 确认加菜 */
    private void confirmAndAddFood(Boolean isSellout, FoodInfo info, double saleQty, int requestCode, Object extra) {
        if (isSellout) {
            // Cancel has no listener, so declining closes the dialog and nothing is added.
            activity.showAlertDialog(activity,
                    activity.getString(R.string.food_sold_out_title),
                    activity.getString(R.string.food_sold_out_confirm),
                    activity.getString(R.string.confirm),
                    activity.getString(R.string.cancel),
                    new ConfirmAddClick(this, info, saleQty, requestCode, extra),
                    null, true, true);

        } else {
            MenuBaseActivity.addFoodToOrderList(activity, info, saleQty, false, null, null, requestCode, extra);
        }
    }
}
