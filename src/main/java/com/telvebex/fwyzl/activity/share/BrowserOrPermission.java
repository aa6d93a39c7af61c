/*
 * Runs after the browser step of an update. It asks the host activity for the updater's
 * permissions and hands over a DownloadAfterBrowserPermission that carries this object's callback.
 */
package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.Action;

import app.update.AppUpdater;

class BrowserOrPermission extends Action {
    final UpdateCallback callback;
    final BaseActivity activity;

    BrowserOrPermission(UpdateCallback callback, BaseActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void doAction() {
        activity.checkPermissionByXX(AppUpdater.getUpdatePermissions()/*permissions*/, activity, new DownloadAfterBrowserPermission(this));
    }
}
