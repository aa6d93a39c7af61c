package com.telvebex.fwyzl.activity.share;

import telvebex.model.system.ActionWith;
import telvebex.model.update.AppUpdateVersion;

/**
 * Permission failure handler. The error is ignored and the user is offered the browser download
 * instead.
 */
class PromptOnFailure extends ActionWith<Exception> {
    final UpdateCallback callback;
    final BaseActivity activity;
    final AppUpdateVersion version;

    PromptOnFailure(UpdateCallback callback, BaseActivity act, AppUpdateVersion ver) {
        this.callback = callback;
        this.activity = act;
        this.version = ver;
    }

    @Override
    public void doAction(Exception error) {
        callback.drawerMenu.showUpdateDialog(activity, version);
    }
}
