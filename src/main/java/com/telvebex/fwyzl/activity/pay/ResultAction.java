package com.telvebex.fwyzl.activity.pay;

import telvebex.model.system.Action;

/**
 * Shows the finished state once polling has stopped.
 */
class ResultAction extends Action {
    final PopPayBarcodeActivity activity;

    ResultAction(PopPayBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doAction() {
        // Goes through the static accessor because showFinishedState is private to the activity.
        PopPayBarcodeActivity.showFinishedStateOf(this.activity);
    }
}
