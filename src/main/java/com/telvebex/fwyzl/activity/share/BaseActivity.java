/*
 * Base class for activities. On create it registers itself with the application and loads the
 * loading HUD, and on destroy it unregisters. It tracks whether it is in the foreground. It gives
 * subclasses shared helpers for toolbars, toasts, alert dialogs, confirm and message-box
 * activities, the HUD, permission requests, delayed actions, a countdown, a repeating tick and
 * receipt printing. Most UI helpers wrap their work in runOnUiThread, so they can be called from
 * worker threads. Printing builds the receipt text once, then starts the print screen for the
 * device type the app configuration reports, with a request code for that device.
 */
package com.telvebex.fwyzl.activity.share;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.ipos.IPosPrintActivity;
import com.telvebex.fwyzl.activity.lakala.LakalaPrintActivity;
import com.telvebex.fwyzl.activity.newland.NewlandPrintActivity;
import com.telvebex.fwyzl.activity.share.BluetoothDeviceSearchActivity;
import com.telvebex.fwyzl.activity.share.ConfirmBoxActivity;
import com.telvebex.fwyzl.activity.share.MessageBoxActivity;
import com.telvebex.fwyzl.activity.shangrui.ShangruiPrintActivity;
import com.telvebex.fwyzl.activity.woyouxinxi.WoyouxinxiPrintActivity;
import com.telvebex.fwyzl.config.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import telvebex.model.system.Action;
import telvebex.model.system.ActionWith;
import telvebex.model.system.ActionWith2;
import telvebex.model.system.IAction;

import app.callback.PermissionRequestCallback;
import app.permission.PermissionNames;
import app.util2.StringUtils;

public class BaseActivity extends AppCompatActivity {

    protected boolean retainState = false;

    /**
     * Set in onCreate from getApplication() and null until then; onDestroy uses it to unregister
     * this activity.
     */
    protected FWYZLApplication application;

    /**
     * Created in onCreate. showDftLoading, setLoadingMessage and the hideLoading overloads drive
     * it, and the hide paths check it for null first.
     */
    public SVProgressHUD loadingHud;

    /**
     * Starts true, then onResume and onPause set it; read through isActivityForeground.
     */
    private boolean activityForeground = true;

    private Toolbar toolbar;

    /**
     * Table from permission to display name, loaded by getFriendlyPermissionNames on first use and
     * reused after that.
     */
    private Hashtable permissionNames;

    /**
     * Shared by both stages of scaleAnimateToView.
     */
    private final TimeInterpolator interpolator = new DecelerateInterpolator();

    /**
     * Delay in milliseconds before each onTick call, including the first.
     */
    private final int tickIntervalMs = 1000;

    /**
     * Created lazily by startCountdown and reused by later countdowns and by cancelCountdown.
     */
    private Handler countdownHandler;

    /**
     * The pending countdown runnable; each startCountdown replaces it, and cancelCountdown leaves
     * it in place.
     */
    private Runnable countdownTask;

    /**
     * Seconds left, lowered by the countdown task on each tick; one field serves every countdown,
     * so starting a new one resets it.
     */
    private int countdownSeconds = 0;

    /**
     * The repeating tick runnable; null before startTicking and after cancelTicking, so
     * startTicking then builds a new one.
     */
    private Runnable tickTask;

    /**
     * Passes any broadcast it receives to the onTimeChanged hook.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeChanged();
        }
    };

    /**
     * Built with the no-argument constructor when the activity is constructed, so it posts to the
     * looper of the thread that creates the activity.
     */
    private final Handler tickHandler = new Handler();

    /**
     * Hook for subclasses, called by the receiver; empty here.
     */
    protected void onTimeChanged() {

    }

    /**
     * Hook for subclasses, called on each tick after startTicking; empty here.
     */
    protected void onTick() {

    }

    /**
     * Reads the configuration held by the application class; dispatchPrint asks it for the device
     * type on each call.
     */
    public AppConfig getAppConfig() {
        return FWYZLApplication.getAppConfig();
    }

    public void saveAppConfig() {
        FWYZLApplication.saveAppConfig(true);
    }

    public FWYZLApplication getFWYZLApplication() {
        return application;
    }

    protected Toolbar setupToolbar(String title) {
        return setupToolbarWithNavigation(title, true);
    }

    /**
     * Needs the content view to hold R.id.toolbar already, or findViewById returns null. A null or
     * blank title keeps the toolbar's current title. With showNavigation, the back arrow calls
     * finish().
     */
    protected Toolbar setupToolbarWithNavigation(String title, boolean showNavigation) {
        toolbar = findViewById(R.id.toolbar);
        if (!StringUtils.isNullOrTrimEmpty(title)) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);

        if (showNavigation) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        return toolbar;
    }

    /**
     * Resolves messageId to text, then starts the confirm box; the showConfirm overloads call both
     * private helpers from inside runOnUiThread.
     */
    private void startConfirmBoxByResTitle(int messageId, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        ConfirmBoxActivity.actionStart(this, getString(messageId), leftBtnTitle, rightBtnTitle, requestCode);
    }

    private void startConfirmBox(String message, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        ConfirmBoxActivity.actionStart(this, message, leftBtnTitle, rightBtnTitle, requestCode);
    }

    /**
     * The first onTick runs after tickIntervalMs, and each run posts itself again, so onTick
     * repeats every second until cancelTicking removes it. The runnable is built only when
     * tickTask is null.
     */
    protected void startTicking() {
        if (null == tickTask) {
            tickTask = new Runnable() {
                @Override
                public void run() {
                    onTick();
                    tickHandler.postDelayed(this, tickIntervalMs);
                }
            };
        }
        tickHandler.postDelayed(tickTask, tickIntervalMs);
    }

    /**
     * Subclasses return false so that onKeyDown swallows the back key.
     */
    protected boolean isBackAllowed() {
        return true;
    }

    /**
     * Always cancelable and built with the default dialog theme; the negative button is dropped
     * when negative is blank.
     */
    protected void showTwoButtonDialog(Context context, String title, String message, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showAlertDialog(context, title, message, positive, negative, positiveListener, negativeListener, true, false);
    }

    /**
     * Uses the decor view's window token instead of a focused view, so no view needs focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when the given activity has no focused view, because that view supplies the
     * window token.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The positive button is always added; the negative one only when its text is not blank.
     */
    public void showAlertDialog(Context context, String title, String message, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable, boolean useThemedBuilder) {
        // useThemedBuilder selects R.style.AlertDialogTheme; otherwise the context's default
        // dialog theme applies.
        AlertDialog.Builder builder = null;
        if (useThemedBuilder) {
            builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, positiveListener);
        if (!StringUtils.isNullOrTrimEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        AlertDialog alertDialog = builder.create();
        // Set on the created dialog before show(), not on the builder.
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

    /**
     * Passes 0 as every device's request code.
     */
    protected void printReceipt(Context context, String content, int copies, int extraLineFeeds) {
        dispatchPrint(context, content, copies, extraLineFeeds, 0, 0, 0, 0, 0, 0);
    }

    /**
     * The same requestCode is used for every device screen.
     */
    protected void printReceiptOnAllDevices(Context context, String content, int copies, int extraLineFeeds, int requestCode) {
        dispatchPrint(context, content, copies, extraLineFeeds, requestCode, requestCode, requestCode, requestCode, requestCode, requestCode);
    }

    protected void dispatchPrint(Context context, String content, int copies, int extraLineFeeds, int mobileCode, int lakalaCode, int shangMiCode, int shangruiCode, int iPosCode, int newlandCode) {
        // One replace pass halves runs of newlines but does not flatten them: "a\n\n\nb" becomes
        // "a\n\nb".
        content = StringUtils.notNullString(content).replace("\n\n", "\n");
        // Adds extraLineFeeds line endings, "\r" on Xindalu devices and "\n" elsewhere; 3 adds
        // three.
        for (int i = 1; i <= extraLineFeeds; i++) {
            content += getAppConfig().isXindaluDevice() ? "\r" : "\n";
        }
        // The feeds are added before copying, so each copy ends with them. The loop appends copies
        // - 1 more copies, so copies 3 gives three, while 0, 1 or a negative value gives one.
        String singleCopy = content;
        for (int j = 1; j < copies; j++) {
            content = content + singleCopy;
        }
        // The device checks run in this order and the first true one wins; when none matches, no
        // print screen starts and the request codes go unused.
        if (getAppConfig().isMobile()) {
            BluetoothDeviceSearchActivity.actionStartForResult(context, content, true, mobileCode);
        } else if (getAppConfig().isLakalaDevice()) {
            LakalaPrintActivity.actionStartForResult(context, content, lakalaCode);
        } else if (getAppConfig().isShangMiDevice()) {
            WoyouxinxiPrintActivity.actionStartForResult(context, content, shangMiCode);
        } else if (getAppConfig().isShangruiDevice()) {
            ShangruiPrintActivity.actionStartForResult(context, content, shangruiCode);
        } else if (getAppConfig().isiPosDevice()) {
            IPosPrintActivity.actionStartForResult(context, content, iPosCode);
        } else if (getAppConfig().isXindaluDevice()) {
            NewlandPrintActivity.actionStartForResult(context, content, newlandCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the running application to be a FWYZLApplication, or it throws
        // ClassCastException.
        application = (FWYZLApplication) getApplication();
        // Added here and removed in onDestroy, so the application's list holds this activity from
        // create to destroy.
        application.addActivity(this);
        // Created here, so the loading helpers need onCreate to have run first.
        loadingHud = new SVProgressHUD(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeActivity(this);
    }

    /**
     * Each showConfirm overload starts the confirm-box activity inside runOnUiThread, so callers
     * may be on a worker thread; on the UI thread it runs at once.
     */
    public void showConfirm(final int messageId, final int requestCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                ConfirmBoxActivity.actionStart(BaseActivity.this, BaseActivity.this.getString(messageId), requestCode);
            }
        });

    }

    /**
     * extInfo goes to the confirm box together with the resolved message.
     */
    public void showConfirm(int messageId, int requestCode, String extInfo) {
        runOnUiThread(() -> {
            ConfirmBoxActivity.actionStart(BaseActivity.this, getString(messageId), extInfo, requestCode);
        });
    }

    public void showConfirm(final String message, final int requestCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                ConfirmBoxActivity.actionStart(BaseActivity.this, message, requestCode);
            }
        });
    }

    public void showConfirm(int messageId, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        runOnUiThread(() -> {
            startConfirmBoxByResTitle(messageId, leftBtnTitle, rightBtnTitle, requestCode);
        });

    }

    public void showConfirm(String message, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        runOnUiThread(() -> {
            startConfirmBox(message, leftBtnTitle, rightBtnTitle, requestCode);
        });

    }

    /**
     * Passes the title separately from the message, with custom button texts.
     */
    public void showConfirm(String title, String message, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                ConfirmBoxActivity.actionStart(BaseActivity.this, title, message, leftBtnTitle, rightBtnTitle, requestCode);
            }
        });
    }

    /**
     * As the overload above, plus extInfo passed through to the confirm box.
     */
    public void showConfirm(String title, String message, String leftBtnTitle, String rightBtnTitle, String extInfo, int requestCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                ConfirmBoxActivity.actionStart(BaseActivity.this, title, message, leftBtnTitle, rightBtnTitle, extInfo, requestCode);
            }
        });
    }

    public void showShortToast(int messageId) {
        Toaster.showShort(messageId);
    }

    public void showShortToast(String message) {
        Toaster.showShort(message);
    }

    public void showLongToast(int messageId) {
        Toaster.showLong(messageId);
    }

    public void showLongToast(String message) {
        Toaster.showLong(message);
    }

    /**
     * Null or blank text shows nothing. More than 15 characters gives a long toast, so 15
     * characters show short and 16 show long.
     */
    public void showLongOrShortToast(String message) {
        if (StringUtils.isNullOrTrimEmpty(message)) {
            return;
        }
        if (message.length() > 15) {
            Toaster.showLong(message);
        } else {
            Toaster.showShort(message);
        }
    }

    public void showMessageBox(int messageid, boolean cancelable) {
        // -1 is the default request code for every overload that takes none.
        showMessageBox(getString(messageid), cancelable, false, 0, -1);
    }

    public void showMessageBox(String message, boolean cancelable) {
        showMessageBox(message, cancelable, false, 0, -1);
    }

    public void showMessageBox(int messageid, boolean cancelable, boolean autoDismiss, int autoDismissSeconds) {
        showMessageBox(getString(messageid), cancelable, autoDismiss, autoDismissSeconds, -1);
    }

    public void showMessageBox(String message, boolean cancelable, boolean autoDismiss, int autoDismissSeconds) {
        showMessageBox(message, cancelable, autoDismiss, autoDismissSeconds, -1);
    }

    public void showMessageBox(int messageid, boolean cancelable, boolean autoDismiss, int autoDismissSeconds, int requestCode) {
        String message = getString(messageid);
        showMessageBox(message, cancelable, autoDismiss, autoDismissSeconds, requestCode);
    }

    /**
     * All the shorter showMessageBox overloads end here; the request code, -1 unless given,
     * reaches MessageBoxActivity with the auto-dismiss settings.
     */
    public void showMessageBox(final String message, final boolean cancelable, final boolean autoDismiss, final int autoDismissSeconds, final int requestCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                MessageBoxActivity.actionStartForResult(BaseActivity.this, message, cancelable, autoDismiss, autoDismissSeconds, requestCode);
            }
        });
    }

    /**
     * As the overload above, but also passes extInfo and confirmText to the box.
     */
    public void showMessageBox(final String message, final boolean cancelable, final boolean autoDismiss, final int autoDismissSeconds, final int requestCode, final String extInfo, final String confirmText) {
        runOnUiThread(new Runnable() {
            public void run() {
                MessageBoxActivity.actionStartForResult(BaseActivity.this, message, cancelable, autoDismiss, autoDismissSeconds, requestCode, extInfo, confirmText);
            }
        });
    }

    /**
     * Under 20 characters goes to a toast (16 to 19 long, up to 15 short); longer text opens a
     * cancelable message box that auto-dismisses after an 8-second countdown.
     */
    public void showToastOrMsgBox(String message) {
        if (message.length() < 20) {
            showLongOrShortToast(message);
        } else {
            showMessageBox(message, true, true, 8);
        }
    }

    /**
     * Resolves the resource first, so the length rules apply to the localized text.
     */
    public void showToastOrMsgBox(int messageid) {
        String message = getString(messageid);
        showToastOrMsgBox(message);
    }

    /**
     * Shows the HUD with the R.string.loading text.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                showDftLoading(R.string.loading);
            }
        });
    }

    /**
     * Shows the HUD with the gradient mask type and hides the soft keyboard in the same UI-thread
     * step.
     */
    public void showDftLoading(int messageid) {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingHud.showWithStatus(getString(messageid), SVProgressHUD.SVProgressHUDMaskType.Gradient);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Changes the text of the HUD, and hides the soft keyboard too.
     */
    public void setLoadingMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingHud.setText(message);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Dismisses at once with no message; the null check covers a call before onCreate.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingHud != null) {
                    loadingHud.dismissImmediately();
                }
            }
        });
    }

    /**
     * Shows the message on the HUD for 1500 ms, then dismisses it.
     */
    public void hideLoading(String message) {
        hideLoading(message, 1500);
    }

    public void hideLoading(int message, long delay) {
        hideLoading(getString(message), delay);
    }

    /**
     * Adds the code to the text: "Failed" with code 404 shows "Failed(code:404)".
     */
    public void hideLoading(String message, int code, long delay) {
        hideLoading(message + "(code:" + code + ")", delay);
    }

    public void hideLoading(int message, int code, long delay) {
        hideLoading(getString(message) + "(code:" + code + ")", delay);
    }

    public void hideLoading(String message, long delay) {
        hideLoading(message, delay, null);
    }

    /**
     * Messages over 80 characters stay at least 3 seconds: a delay of 1500 becomes 3000, while
     * 5000 is kept. The text is set at once; after the delay the HUD is dismissed, then afterHide
     * runs.
     */
    public void hideLoading(String message, long delay, final Action afterHide) {
        if (message.length() > 80) {
            delay = Math.max(delay, 3000);
        }

        final String theMessage = message;
        final long theDelay = delay;
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingHud != null) {
                    loadingHud.setText(theMessage);
                }
                // Created inside runOnUiThread, so it posts to the UI looper whichever thread
                // called hideLoading.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        if (loadingHud != null) {
                            loadingHud.dismissImmediately();
                        }
                        if (null != afterHide) {
                            afterHide.doAction();
                        }
                    }
                };

                handler.postDelayed(r, theDelay);
            }
        });
    }

    /**
     * Same effect as hideLoading() with no arguments.
     */
    public void hideLoadingImmediately() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingHud != null) {
                    loadingHud.dismissImmediately();
                }
            }
        });
    }

    /**
     * The first tick comes one second after the call. A tick with time left lowers
     * countdownSeconds and passes the new value to callback; a tick that finds 0 runs afterFinish
     * instead. With 3, callback gets 2, 1 and 0 at 1, 2 and 3 seconds, and afterFinish runs at 4.
     * With 0, afterFinish runs after one second. A new call removes the previous countdown's
     * pending task.
     */
    protected void startCountdown(int seconds, IAction.With1 callback, Action afterFinish) {
        countdownSeconds = seconds;
        if (countdownHandler == null) {
            countdownHandler = new Handler();
        }

        if (countdownTask != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }

        countdownTask = new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds <= 0) {
                    countdownHandler.removeCallbacks(countdownTask);
                    if (null != afterFinish) {
                        afterFinish.doAction();
                    }
                } else {
                    countdownSeconds--;
                    if (null != callback) {
                        callback.doAction(countdownSeconds);
                    }
                    // postDelayed returns false when the looper is quitting; in that case
                    // afterFinish runs at once rather than never.
                    if (!countdownHandler.postDelayed(this, 1000)) {
                        if (null != afterFinish) {
                            afterFinish.doAction();
                        }
                    }
                }
            }
        };

        // The same fallback applies to the first post.
        if (!countdownHandler.postDelayed(countdownTask, 1000)) {
            if (null != afterFinish) {
                afterFinish.doAction();
            }
        }
    }

    /**
     * Removes only the pending tick; afterFinish is not called and countdownSeconds keeps its
     * value.
     */
    protected void cancelCountdown() {
        if (null != countdownHandler && null != countdownTask) {
            countdownHandler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Clears tickTask so the next startTicking builds a fresh runnable.
     */
    protected void cancelTicking() {
        if (null != tickTask && null != tickHandler) {
            tickHandler.removeCallbacks(tickTask);
            tickTask = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from the default handling when
        // isBackAllowed says no.
        if (KeyEvent.KEYCODE_BACK == keyCode && !isBackAllowed()) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean isActivityForeground() {
        return activityForeground;
    }

    /**
     * Single-permission form with the default denial handling and no failure callback.
     */
    public void checkPermissionByXX(String permission, Context context, Action ifPassedCheck) {
        checkPermissionByXX(permission, context, ifPassedCheck, null);
    }

    /**
     * Default denial handling: a toast lists the denied permissions by display name. When the user
     * chose not to be asked again, XXPermissions opens the permission settings screen three
     * seconds later, after the toast has had time to show.
     */
    public void checkPermissionByXX(String permission, Context context, Action ifPassedCheck, ActionWith<Exception> whenFail) {
        checkPermissionByXX(new String[]{permission}, ifPassedCheck, new ActionWith2<List<String>, Boolean>() {
            @Override
            public void doAction(List<String> deniedPermissions, Boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    showLongOrShortToast(getFriendlyPermissionTips(getFriendlyPermissionNames(deniedPermissions)));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            XXPermissions.startPermissionActivity(context, deniedPermissions);
                        }
                    }, 3000);
                } else {
                    showLongOrShortToast(getFriendlyPermissionTips(getFriendlyPermissionNames(deniedPermissions)));
                }
            }
        }, whenFail);
    }

    public void checkPermissionByXX(String[] permissions, Context context, Action ifPassedCheck) {
        checkPermissionByXX(permissions, context, ifPassedCheck, null);
    }

    /**
     * A null or empty array counts as granted and runs ifPassedCheck at once with no request.
     * Otherwise denial is handled as in the single-permission overload.
     */
    public void checkPermissionByXX(String[] permissions, Context context, Action ifPassedCheck, ActionWith<Exception> whenFail) {
        if (permissions == null || permissions.length == 0) {
            ifPassedCheck.doAction();
            return;
        }
        checkPermissionByXX(permissions, ifPassedCheck, new ActionWith2<List<String>, Boolean>() {
            @Override
            public void doAction(List<String> deniedPermissions, Boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    showLongOrShortToast(getFriendlyPermissionTips(getFriendlyPermissionNames(deniedPermissions)));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            XXPermissions.startPermissionActivity(context, deniedPermissions);
                        }
                    }, 3000);
                } else {
                    showLongOrShortToast(getFriendlyPermissionTips(getFriendlyPermissionNames(deniedPermissions)));
                }
            }
        }, whenFail);
    }

    public void checkPermissionByXX(String permission, final Action ifPassedCheck, ActionWith2<List<String>, Boolean> whenDenied) {
        checkPermissionByXX(permission, ifPassedCheck, whenDenied, null);
    }

    public void checkPermissionByXX(String permission, final Action ifPassedCheck, ActionWith2<List<String>, Boolean> whenDenied, ActionWith<Exception> whenFail) {
        checkPermissionByXX(new String[]{permission}, ifPassedCheck, whenDenied, whenFail);
    }

    /**
     * Every overload ends here. ifPassedCheck runs only when all requested permissions are
     * granted, and a partial grant returns without it. A denial goes to whenDenied with the denied
     * list and the never-ask flag, or to a generic toast when whenDenied is null. An exception
     * thrown while the request is built or sent goes to whenFail, or is dropped when whenFail is
     * null.
     */
    public void checkPermissionByXX(String[] permissions, final Action ifPassedCheck, ActionWith2<List<String>, Boolean> whenDenied, ActionWith<Exception> whenFail) {
        try {
            XXPermissions.with(this).permission(permissions).request(new PermissionRequestCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (!all) {
                        return;
                    }
                    if (null != ifPassedCheck) {
                        ifPassedCheck.doAction();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    if (whenDenied != null) {
                        whenDenied.doAction(permissions, never);
                    } else {
                        showLongOrShortToast(getString(R.string.permission_denied));
                    }
                }
            });
        } catch (Exception e) {
            if (whenFail != null) {
                whenFail.doAction(e);
            }
        }
    }

    /**
     * Builds a header line, then one line per non-blank name. After each name,
     * StringUtils.isStringWithinSize checks the text against 0.9 in the GB2312 encoding. The loop
     * stops at the first failed check, so the name that failed it is already included.
     */
    public String getFriendlyPermissionTips(String[] permissions) {
        StringBuilder permissionStringBuilder = new StringBuilder();
        permissionStringBuilder.append(getString(R.string.permission_tips_header));
        permissionStringBuilder.append('\n');

        for (String permission : permissions) {
            if (!StringUtils.isNullOrTrimEmpty(permission)) {
                permissionStringBuilder.append(permission);
                permissionStringBuilder.append('\n');
            }
            if (!StringUtils.isStringWithinSize(permissionStringBuilder.toString(), 0.9, "GB2312")) {
                break;
            }

        }

        return permissionStringBuilder.toString();
    }

    /**
     * Names missing from the table are left out, so the array can be shorter than the list: two
     * permissions with only one known give a one-element array.
     */
    public String[] getFriendlyPermissionNames(List<String> permissions) {
        if (null == permissionNames) {
            permissionNames = PermissionNames.getPermissionNames(this);
        }

        List<String> permissionNameList = new ArrayList<String>();
        for (String permission : permissions) {
            if (permissionNames.containsKey(permission)) {
                permissionNameList.add((String) permissionNames.get(permission));
            }
        }
        return permissionNameList.toArray(new String[0]);
    }

    /**
     * The Handler uses the calling thread's looper, so call this from a thread that has one, such
     * as the UI thread. A null action is skipped when the delay ends.
     */
    public void doActionDelay(final Action action, long delay) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (null != action) {
                    action.doAction();
                }
            }
        }, delay);
    }

    public void scaleAnimateToView(float scale, long animateDuration, View view) {
        scaleAnimateToView(scale, animateDuration, view, null);
    }

    /**
     * Scales the view to scale over animateDuration, then starts scaling it back to 1 and runs
     * afterScaleStage; the callback runs when the return starts, not when it ends.
     */
    public void scaleAnimateToView(float scale, final long animateDuration, final View view, final Action afterScaleStage) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(animateDuration).setInterpolator(interpolator);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolator);
                if (null != afterScaleStage) {
                    afterScaleStage.doAction();
                }
            }
        }, animateDuration);
    }

    /**
     * The flag stays on the window; nothing here clears it.
     */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
