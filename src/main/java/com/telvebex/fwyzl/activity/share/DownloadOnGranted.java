/*
 * Downloads the app file through the drawer menu's update checker; showUpdatePrompt passes this
 * action first to its permission check.
 */
package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.Action;

class DownloadOnGranted extends Action {
    final UpdateCallback callback;

    DownloadOnGranted(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void doAction() {
        callback.drawerMenu.updateChecker.downloadAppFile();
    }
}
