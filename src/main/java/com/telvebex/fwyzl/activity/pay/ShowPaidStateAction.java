/*
 * Countdown completion action that shows the QR dialog's buttons by calling its showPaidState
 * through the package accessor.
 */
package com.telvebex.fwyzl.activity.pay;

import telvebex.model.system.Action;

class ShowPaidStateAction extends Action {

    final PopPayQrcodeActivity activity;

    ShowPaidStateAction(PopPayQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doAction() {
        PopPayQrcodeActivity.notifyPaidState(activity);
    }
}
