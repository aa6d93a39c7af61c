/*
 * Runs on the UI thread, putting the guest count into the open-table activity's result and then
 * finishing that activity.
 */
package com.telvebex.fwyzl.activity;

class OpenTableResultRunnable implements Runnable {

    final OpenTableResultAction action;

    OpenTableResultRunnable(OpenTableResultAction regist) {

        action = regist;
    }

    @Override
    public void run() {

        TableOpenActivity.setResultWithCusNo(action.activity, action.cusNo);
        action.activity.finish();
    }
}
