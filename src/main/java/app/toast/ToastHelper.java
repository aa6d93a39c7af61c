/*
 * Shows toasts through one shared instance that keeps a long and a short Toast. Each Toast is
 * created lazily on first use and then gets new text and gravity on every call. getInstance must
 * run before any show call, because it stores the application context the toasts are built from.
 * Later calls only swap that context, which matters only for toasts not yet created. The automatic
 * variants choose the duration from the message length.
 */
package app.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.util.StringUtils;

public class ToastHelper {
    private Context context;
    private Toast longToast;
    private Toast shortToast;
    /**
     * The default y offsets are read once when each toast is created, so bottom placement can
     * return to the stock position after a centred show.
     */
    private int longYOffset;
    private int shortYOffset;

    private Toast getLongToast() {
        if (longToast == null) {
            longToast = Toast.makeText(context, StringUtils.emptyString(), Toast.LENGTH_LONG);
            longYOffset = longToast.getYOffset();
        }
        return longToast;
    }
    private Toast getShortToast() {
        if (shortToast == null) {
            shortToast = Toast.makeText(context, StringUtils.emptyString(), Toast.LENGTH_SHORT);
            shortYOffset = shortToast.getYOffset();
        }
        return shortToast;
    }

    /**
     * The singleton is created eagerly, and its context stays null until getInstance fills it.
     */
    private static final ToastHelper INSTANCE = new ToastHelper();
    public static ToastHelper getInstance(Context context) {
        // Stores the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    // 超过 15 个字符的消息用长时间 Toast 显示
    private void showToastAuto(String message) {
        // null returns early here; blank text passes through, but every show method then drops it.
        if(message == null) return;
        // A 16-character message goes to the long toast, while exactly 15 characters goes to the
        // short one.
        if (message.length() > 15) {
            showLongToast(message);
        }
        else {
            showShortToast(message);
        }
    }
    private void showToastAutoInCenter(String message) {
        if(message == null) return;
        if (message.length() > 15) {
            showLongToastInCenter(message);
        }
        else {
            showShortToastInCenter(message);
        }
    }

    public void showLongToast(String message) {
        // Null or whitespace-only messages show nothing.
        if(StringUtils.isNullOrTrimEmpty(message)) return;
        getLongToast().setText(message);
        // Gravity is reset on every call because the same Toast may have been centred earlier.
        getLongToast().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, longYOffset);
        getLongToast().show();
    }
    public void showLongToastInCenter(String message) {
        if(StringUtils.isNullOrTrimEmpty(message)) return;
        getLongToast().setText(message);
        // Centres with zero offsets and leaves longYOffset untouched for later bottom shows.
        getLongToast().setGravity(Gravity.CENTER, 0, 0);
        getLongToast().show();
    }
    public void showShortToast(String message) {
        if(StringUtils.isNullOrTrimEmpty(message)) return;
        getShortToast().setText(message);
        // Uses the stored shortYOffset, so a previous centred show does not move bottom toasts.
        getShortToast().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, shortYOffset);
        getShortToast().show();
    }
    public void showShortToastInCenter(String message) {
        if(StringUtils.isNullOrTrimEmpty(message)) return;
        getShortToast().setText(message);
        getShortToast().setGravity(Gravity.CENTER, 0, 0);
        getShortToast().show();
    }

    public void showToast(String message) {
        showToastAuto(message);
    }
    public void showToastInCenter(String message) {
        showToastAutoInCenter(message);
    }
}
