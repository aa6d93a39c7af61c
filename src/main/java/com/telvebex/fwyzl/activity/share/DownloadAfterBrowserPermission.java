/*
 * Starts the app file download through the drawer menu's update checker, which it reaches through
 * the callback of the BrowserOrPermission that created this action.
 */
package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.Action;

class DownloadAfterBrowserPermission extends Action {
    final BrowserOrPermission browserOrPermission;

    DownloadAfterBrowserPermission(BrowserOrPermission browserOrPermission) {
        this.browserOrPermission = browserOrPermission;
    }

    @Override
    public void doAction() {
        browserOrPermission.callback.drawerMenu.updateChecker.downloadAppFile();
    }
}
