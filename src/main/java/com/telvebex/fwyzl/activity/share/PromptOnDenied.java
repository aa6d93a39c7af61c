package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.ActionWith;
import telvebex.model.update.AppUpdateVersion;

/**
 * Fills the failure slot after a confirmed update. The error is ignored and the browser prompt is
 * shown instead.
 */
class PromptOnDenied extends ActionWith<Exception> {
    final UpdateCallback callback;
    final BaseActivity activity;
    final AppUpdateVersion version;

    PromptOnDenied(UpdateCallback callback, BaseActivity act, AppUpdateVersion ver) {
        this.callback = callback;
        this.activity = act;
        this.version = ver;
    }

    @Override
    public void doAction(Exception error) {
        callback.drawerMenu.showUpdateDialog(activity, version);
    }
}
