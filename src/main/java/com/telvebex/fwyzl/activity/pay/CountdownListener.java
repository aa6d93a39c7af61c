package com.telvebex.fwyzl.activity.pay;

import com.telvebex.fwyzl.R;

import java.util.Locale;

import telvebex.model.system.IAction;

/**
 * Shows the remaining ticks in the hint and queries the payment status on every tick.
 */
class CountdownListener implements IAction.With1<Integer> {
    final PopPayBarcodeActivity activity;
    final String payNo;

    CountdownListener(PopPayBarcodeActivity activity, String payNo) {
        this.activity = activity;
        this.payNo = payNo;
    }

    @Override
    public void doAction(Integer sec) {
        // The final tick (0) neither queries nor updates the hint. A 40-tick countdown therefore
        // sends 39 queries, for 39 down to 1.
        if (sec > 0) {
            this.activity.getHintText().setText(String.format(Locale.getDefault(), "%s(%d)", this.activity.getString(R.string.query_pay), sec));
            this.activity.queryPayStatus(this.payNo, false);
        }
    }
}
