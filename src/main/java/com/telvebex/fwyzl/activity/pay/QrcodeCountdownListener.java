/*
 * Countdown tick handler for the QR payment dialog: each positive tick shows the remaining count
 * next to the querying text and issues one automatic status query for the payNo captured when the
 * countdown started.
 */
package com.telvebex.fwyzl.activity.pay;

import com.telvebex.fwyzl.R;

import java.util.Locale;

import telvebex.model.system.IAction;

class QrcodeCountdownListener implements IAction.With1<Integer> {

    final PopPayQrcodeActivity activity;
    final String payNo;

    QrcodeCountdownListener(PopPayQrcodeActivity activity, String payNo) {
        this.activity = activity;
        this.payNo = payNo;
    }

    @Override
    public void doAction(Integer val) {
        // Ticks of zero or less do nothing; a null value would throw on unboxing.
        if (val > 0) {
            PopPayQrcodeActivity.getStatusText(activity).setText(String.format(Locale.getDefault(),
                    "%s(%d)", activity.getString(R.string.txtPayStatusQuerying), val));
            activity.queryPayStatus(payNo, false);
        }
    }
}
