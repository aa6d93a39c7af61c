/*
 * Receives the updater's events for a manually started check and turns them into loading messages,
 * toasts, dialogs and permission requests on the host activity. After a successful check it either
 * tells the user nothing newer exists or posts an update prompt to the UI thread. Confirming the
 * prompt leads to the browser, a permission check or a download through the drawer menu's update
 * checker. The download's progress and completion events come back here to update the loading view
 * and start the install.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.DialogInterface;

import java.io.File;

import browser.BrowserUtils;
import app.net.ClientInfoReporter;
import app.update.AppUpdater;

import com.telvebex.fwyzl.R;

import telvebex.model.update.AppUpdateVersion;

class UpdateCallback implements AppUpdater.UpdateListener {
    final BaseActivity hostActivity;
    final DrawerMenu drawerMenu;

    UpdateCallback(DrawerMenu drawerMenu, BaseActivity activity) {
        this.drawerMenu = drawerMenu;
        this.hostActivity = activity;
    }

    @Override
    public void onBeforeCheckingInfo() {
        hostActivity.showDftLoading(R.string.sbgxzxxqq);
    }

    @Override
    public void onCheckingUpdateInfoFailed(String msg) {
        hostActivity.hideLoading(msg);
    }

    @Override
    public void onCheckAppUpdateInfoSuccess(boolean ignoreInstalled, boolean autoDownload, AppUpdateVersion version, int serverCode) {
        // Loading is hidden before any branch, so every result below ends the loading view of the
        // check.
        hostActivity.hideLoading();

        if (!ignoreInstalled) {
            hostActivity.showLongToast(hostActivity.getString(R.string.ndbbjgxhzxzbbbsb));
            return;
        }

        if (version == null) {
            hostActivity.showLongToast(hostActivity.getString(R.string.ndbbjgxhzxzbbbsb));
            return;
        }

        // An update is offered only when serverCode is below version.CurrVerCode. With CurrVerCode
        // 12, a serverCode of 12 gives the toast and 11 gives the prompt.
        if (serverCode >= version.CurrVerCode) {
            hostActivity.showLongToast(hostActivity.getString(R.string.ndbbjgxhzxzbbbsb));
            return;
        }

        // Posted to the UI thread so the dialog is built there, whatever thread reported the
        // result.
        hostActivity.runOnUiThread(() -> showUpdatePrompt(hostActivity, version, autoDownload));
    }

    private void showUpdatePrompt(final BaseActivity activity, final AppUpdateVersion version, boolean toDownload) {
        // Any 404 status: only show the notice, without an update action.
        if (ClientInfoReporter.errorCode402 == 404 || ClientInfoReporter.errorCode403 == 404 || ClientInfoReporter.errorCode405 == 404) {
            // A forced update drops the cancel button, and with no click listener the dialog
            // offers no update action.
            activity.showAlertDialog(activity, version.Title, version.Content, activity.getString(R.string.osdfhdaxz), version.forceUpdate() ? null : activity.getString(R.string.bsdn), null, null, false, false);
            return;
        }

        // A dialog comes first when downloading isn't automatic or the version wants the browser.
        // Otherwise the permission check and download start without asking.
        if (!toDownload || version.openBrowser()) {
            String title = version.Title;
            String content = version.Content;
            String okButton = activity.getString(R.string.qdgx);
            String cancelButton = version.forceUpdate() ? null : activity.getString(R.string.bsdn);

            DialogInterface.OnClickListener onClick = (dialog, which) -> onUpdateConfirmed(version, activity, dialog, which);

            activity.showAlertDialog(activity, title, content, okButton, cancelButton, onClick, null, false, false);
        } else {
            activity.checkPermissionByXX(AppUpdater.getUpdatePermissions()/*permissions*/, activity, new DownloadOnGranted(this), new PromptOnFailure(this, activity, version));
        }
    }

    private void onUpdateConfirmed(AppUpdateVersion version, BaseActivity activity, DialogInterface dialog, int which) {
        // Browser versions open version.Url and pass BrowserOrPermission as the follow-up, which
        // then checks permission and downloads. Other versions go straight to the permission
        // check.
        if (version.openBrowser()) {
            BrowserUtils.openBrowser(activity, version.Url, activity.getString(R.string.smfygcsb), new BrowserOrPermission(this, activity));
        } else {
           activity.checkPermissionByXX(AppUpdater.getUpdatePermissions()/*permissions*/, activity, new DownloadOnDenied(this), new PromptOnDenied(this, activity, version));
        }
    }

    @Override
    public void onBeforeDownloadAppFile(boolean openBrowser, AppUpdateVersion version) {
        // Loading is skipped only when openBrowser is true and the version does not want the
        // browser; with openBrowser false it is always shown.
        if (!openBrowser || version.openBrowser())
            hostActivity.showLoading();
    }

    @Override
    public void onDownloadingAppFile(boolean isCompleted, boolean isSuccess, String progress, String errorMsg, File apkFile, boolean openBrowser, AppUpdateVersion version) {
        if (isCompleted) {
            if (isSuccess) {
                hostActivity.hideLoading();

                // With openBrowser, the user confirms the install from a dialog that has no cancel
                // button; otherwise the install starts at once.
                if (openBrowser) {
                    hostActivity.showAlertDialog(hostActivity, version.Title, version.Content, hostActivity.getString(R.string.qdgx), null, (DialogInterface.OnClickListener) (dialog, which) -> installUpdate(dialog, which), null, false, false);
                } else {
                    drawerMenu.updateChecker.install();
                }
            } else {
                hostActivity.hideLoading(errorMsg);
            }
        } else {
            // Uses the same condition as onBeforeDownloadAppFile, so progress text is set only
            // when that loading view was shown.
            if (!openBrowser || version.openBrowser()) {
                hostActivity.setLoadingMessage(progress);
            }
        }
    }

    private void installUpdate(DialogInterface dialog, int which) {
        drawerMenu.updateChecker.install();
    }
}
