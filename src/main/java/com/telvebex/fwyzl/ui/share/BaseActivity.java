/*
 * Base activity for the app's screens: it registers itself with the application object on create,
 * and on destroy it unregisters and cancels HTTP requests through CommandHttpHelper. It offers a
 * toolbar with back navigation, toast and message-box helpers, confirm boxes, a loading screen
 * that is opened as an activity and closed by posting EventBus events, keyboard and screen
 * helpers, and a runtime permission check that routes each result to a handler stored under its
 * request code. Subclasses must call super.onCreate before they touch application.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telvebex.core.net.CommandHttpHelper;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.handler.PermissonHandler;
import com.telvebex.fwyzl.enums.LoadingAction;
import com.telvebex.fwyzl.event.LoadingEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and null before it.
     */
    protected FWYZLApplication application;

    public FWYZLApplication getFWYZLApplication() {
        return this.application;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be FWYZLApplication, otherwise
        // ClassCastException.
        this.application = (FWYZLApplication) getApplication();
        this.application.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.application.removeActivity(this);
        // Cancels outstanding requests for this activity so their callbacks do not run against a
        // destroyed screen.
        CommandHttpHelper.cancelRequest(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When onBackTap returns false, super.onKeyDown is skipped for the back key, so its
        // default handling does not run for that press.
        if (KeyEvent.KEYCODE_BACK == keyCode && !onBackTap()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* toolbar */
    private Toolbar toolbar;

    /**
     * Call after setContentView, since the layout must contain R.id.toolbar. A null or empty title
     * leaves the toolbar title unchanged, and the navigation icon finishes the activity.
     */
    protected Toolbar initNavBackToolbar(String title) {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!StringUtil.isEmptyString(title)) {
            this.toolbar.setTitle(title);
        }
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.nav_back_w);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return this.toolbar;
    }

    // 子类可覆写,决助返回
    protected boolean onBackTap() {
        // The default lets back proceed.
        return true;
    }

    /**
     * Uses the framework FragmentManager, not the support one; the commit is applied
     * asynchronously.
     */
    protected void replaceFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    /* toast and message */
    private long shortToastExitTime = 0;
    /**
     * Reference of the last message shown, used with shortToastExitTime to drop rapid repeats.
     */
    private String lstShortToastString = null;

    public void showShortToast(int stringId) {
        this.showShortToast(getString(stringId));
    }

    /**
     * A repeat is detected by ==, so only the same String instance counts. It is dropped if it
     * comes within 3000 ms of the time recorded when a repeat last passed, and that time is
     * recorded only when a repeat passes. The message length then picks the form: for example, 5
     * chars gives a short toast, 12 a long toast, and 25 an auto-dismissing message box.
     */
    public void showShortToast(String msg) {
        if (msg == this.lstShortToastString) {
            if (System.currentTimeMillis() - this.shortToastExitTime < 3000) {
                return;
            } else {
                this.shortToastExitTime = System.currentTimeMillis();
            }

        }
        this.lstShortToastString = msg;

        if (msg.length() < 9) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else if (msg.length() < 20) {
            this.showLongToast(msg);
        } else {
            this.showMessageBox(msg, true, true, 8);
        }
    }

    public void showLongToast(int stringId) {
        this.showLongToast(getString(stringId));
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // message
    public void showMessageBox(int stringId, boolean cancelable) {
        // Defaults used by the shorter overloads: no auto-dismiss, duration 0 and request code -1.
        this.showMessageBox(getString(stringId), cancelable, false, 0, -1);
    }

    public void showMessageBox(String message, boolean cancelable) {
        this.showMessageBox(message, cancelable, false, 0, -1);
    }

    public void showMessageBox(int stringId, boolean cancelable, boolean autoDismiss, int autoDismissDuration) {
        this.showMessageBox(getString(stringId), cancelable, autoDismiss, autoDismissDuration, -1);
    }

    public void showMessageBox(String message, boolean cancelable, boolean autoDismiss, int autoDismissDuration) {
        this.showMessageBox(message, cancelable, autoDismiss, autoDismissDuration, -1);
    }

    public void showMessageBox(int stringId, boolean cancelable, boolean autoDismiss, int autoDismissDuration, int requestCode) {
        this.showMessageBox(getString(stringId), cancelable, autoDismiss, autoDismissDuration, requestCode);
    }

    /**
     * Every showMessageBox overload ends here, opening MessageBoxActivity for a result under
     * requestCode.
     */
    public void showMessageBox(String message, boolean cancelable, boolean autoDismiss, int autoDismissDuration, int requestCode) {
        MessageBoxActivity.actionStartForResult(this, message, cancelable, autoDismiss, autoDismissDuration, requestCode);
    }

    // confirm box
    public void showConfirm(int stringId, int requestCode) {
        ConfirmBoxActivity.actionStart(this, getString(stringId), requestCode);
    }

    public void showConfirm(String message, int requestCode) {
        ConfirmBoxActivity.actionStart(this, message, requestCode);
    }

    public void showConfirm(int stringId, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        ConfirmBoxActivity.actionStart(this, getString(stringId), leftBtnTitle, rightBtnTitle, requestCode);
    }

    public void showConfirm(String message, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        ConfirmBoxActivity.actionStart(this, message, leftBtnTitle, rightBtnTitle, requestCode);
    }

    public void showConfirm(String title, String message, String leftBtnTitle, String rightBtnTitle, int requestCode) {
        ConfirmBoxActivity.actionStart(this, title, message, leftBtnTitle, rightBtnTitle, requestCode);
    }

    /* loading */
    // 显示loading框
    public void showLoading(boolean cancelable) {
        // Shows no text and uses request code 0.
        this.showLoading(StringUtil.emptyString(), cancelable, 0);
    }

    public void showLoading(int stringId, boolean cancelable) {
        this.showLoading(getString(stringId), cancelable, 0);
    }

    public void showLoading(int stringId, boolean cancelable, int requestCode) {
        this.showLoading(getString(stringId), cancelable, requestCode);
    }

    public void showLoading(String message, boolean cancelable, int requestCode) {
        LoadingActivity.actionStartForResult(this, message, cancelable, requestCode);
    }

    // 设置loading框文字
    public void setLoadingMessage(int stringId) {
        this.setLoadingMessage(getString(stringId));
    }

    // 设置loading框文字
    public void setLoadingMessage(String message) {
        LoadingEvent event = new LoadingEvent();
        event.setAction(LoadingAction.UpdateMsg);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    // 隐藏loading框
    public void hideLoading() {
        // Closing is done by posting a LoadingEvent on the default EventBus, not by calling the
        // loading screen directly.
        LoadingEvent event = new LoadingEvent();
        event.setAction(LoadingAction.Dismiss);
        EventBus.getDefault().post(event);
    }

    public void hideLoading(int stringId) {
        this.hideLoading(getString(stringId));
    }

    public void hideLoading(String message) {
        LoadingEvent event = new LoadingEvent();
        event.setAction(LoadingAction.Dismiss);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    // 延迟隐藏loading框
    public void hideLoading(int stringId, long delay) {
        this.hideLoading(getString(stringId), delay);
    }

    /**
     * Same as hideLoading, but the event carries the delay in milliseconds and the DismissDelay
     * action.
     */
    public void hideLoading(String message, long delay) {
        LoadingEvent event = new LoadingEvent();
        event.setAction(LoadingAction.DismissDelay);
        event.setMessage(message);
        event.setDelay(delay);
        EventBus.getDefault().post(event);
    }

    /* input */
    // 隐藏键盘
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token hides the keyboard whichever view has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void keepScreenOn() {
        // The flag is added but never cleared here, so the screen stays on while this window is
        // shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // 检查权限
    private HashMap<String, PermissonHandler> mapPermissonHandler = new HashMap<>();

    /**
     * The handler is stored under the request code as a string, so reusing a code replaces the
     * previous handler. When the permission is missing, onRefuseBefore runs if the rationale
     * should be shown, and the system request is made either way.
     */
    protected void startToCheckPermission(String permissionName, int requestCode, PermissonHandler handler) {
        mapPermissonHandler.put("" + requestCode, handler);
        if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                handler.onRefuseBefore();
            }
            ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
        } else {
            // If the permission is already granted, onSuccess runs synchronously and no request is
            // made.
            handler.onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked; an empty array, as when the request is
        // interrupted, counts as a refusal. An unknown request code finds no handler, and nothing
        // is called.
        PermissonHandler handler = this.mapPermissonHandler.get("" + requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (handler != null) {
                handler.onSuccess();
            }
        } else {
            if (handler != null) {
                handler.onRefuse();
            }
        }
    }
}
