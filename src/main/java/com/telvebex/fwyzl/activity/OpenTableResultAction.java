/*
 * Action that, when run, hands setting the open-table result and closing the activity over to the
 * UI thread.
 */
package com.telvebex.fwyzl.activity;

import telvebex.model.system.Action;

class OpenTableResultAction extends Action {

    final TableOpenActivity activity;
    final String cusNo;

    OpenTableResultAction(TableOpenActivity regist, String cusNO) {

        activity = regist;
        cusNo = cusNO;
    }

    @Override
    public void doAction() {

        activity.runOnUiThread(new OpenTableResultRunnable(this));
    }
}
