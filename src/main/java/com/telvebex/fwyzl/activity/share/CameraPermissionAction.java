/*
 * Opens the capture screen for the input-scan popup, passing the popup's title and request code
 * 8100.
 */
package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.Action;

import app.util2.StringUtils;

class CameraPermissionAction extends Action {
    final PopInputScanActivity activity;

    CameraPermissionAction(PopInputScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doAction() {
        CaptureActivity.actionStart(activity, PopInputScanActivity.getScanTitle(activity), 8100, StringUtils.emptyString());
    }
}
