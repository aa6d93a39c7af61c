/*
 * Listener for the positive button of the sold-out warning in the coupon flow. It hands the stored
 * food to the follow-up action, such as the coupon count step.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.DialogInterface;

import com.telvebex.core.domain.FoodInfo;

import telvebex.model.system.ActionWith;

/** 沽清确认后执行后续动作 */
class ConfirmRemoveClick implements DialogInterface.OnClickListener {
    private final CouponRemoveAction action;
    private final ActionWith<FoodInfo> with;
    private final FoodInfo info;

    ConfirmRemoveClick(CouponRemoveAction action, ActionWith<FoodInfo> with, FoodInfo info) {
        this.action = action;
        this.with = with;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null follow-up, the click only closes the dialog.
        if (with != null) {
            with.doAction(info);
        }
    }
}
