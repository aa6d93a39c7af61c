/*
 * When run, closes the card payment dialog with RESULT_OK through finishFromAction;
 * startPayCountdown passes it to startCountdown together with CountdownTextUpdater.
 */
package com.telvebex.fwyzl.activity.pay;

import telvebex.model.system.Action;

class TimeoutAction extends Action{

    final PopPayCSWxCardActivity activity;

    TimeoutAction(final PopPayCSWxCardActivity activity){
        this.activity = activity;
    }

    @Override
    public void doAction() {
        PopPayCSWxCardActivity.finishFromAction(activity);
    }
}
