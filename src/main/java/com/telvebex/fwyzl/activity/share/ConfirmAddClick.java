/*
 * Listener for the positive button of the sold-out warning shown while adding food. It adds the
 * stored food and quantity to the order as a plain add.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.DialogInterface;

import com.telvebex.core.domain.FoodInfo;

/** 确认加菜 */
class ConfirmAddClick implements DialogInterface.OnClickListener {
    private final SelloutCheckAction action;
    private final FoodInfo info;
    private final double saleQty;
    private final int requestCode;
    private final Object extra;

    ConfirmAddClick(SelloutCheckAction action, FoodInfo info,
                    double saleQty, int requestCode, Object extra) {
        this.action = action;
        this.info = info;
        this.saleQty = saleQty;
        this.requestCode = requestCode;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // foodClicked is false and no coupon lists are passed. The request code and extra are
        // passed along, so an automatic gift add still reaches the gift path in addPreOrderFood.
        MenuBaseActivity.addFoodToOrderList(action.activity, info, saleQty, false, null, null, requestCode, extra);
    }
}
