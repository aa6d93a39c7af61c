/*
 * Downloads the app file through the drawer menu's update checker; onUpdateConfirmed passes this
 * action first to its permission check.
 */
package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.Action;

class DownloadOnDenied extends Action {
    final UpdateCallback callback;

    DownloadOnDenied(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void doAction() {
        callback.drawerMenu.updateChecker.downloadAppFile();
    }
}
