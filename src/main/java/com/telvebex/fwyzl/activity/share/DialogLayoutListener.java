/*
 * One-shot layout listener that sizes a dialog's root view to fractions of the screen, hides the
 * view during the change, then shows it 280 ms later through ShowViewAction.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BaseDialogActivity activity;
    final ViewGroup view;
    final float widthRatio;
    final float heightRatio;
    final boolean hideKeyboard;

    DialogLayoutListener(BaseDialogActivity activity, ViewGroup view, float widthRatio, float heightRatio, boolean hideKeyboard) {
        this.activity = activity;
        this.view = view;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.hideKeyboard = hideKeyboard;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver obs = view.getViewTreeObserver();
        // Removed first so the resize, which triggers another layout pass, does not run this
        // again.
        obs.removeOnGlobalLayoutListener(this);
        view.setVisibility(View.INVISIBLE);
        Resources resources = activity.getResources();
        // A 1080-pixel-wide screen with ratio 0.8 gives 864; the height changes only for ratios
        // above 0.
        view.getLayoutParams().width = (int) (resources.getDisplayMetrics().widthPixels * widthRatio);
        if (heightRatio > 0) {
            view.getLayoutParams().height = (int)(resources.getDisplayMetrics().heightPixels * heightRatio);
        }
        if (hideKeyboard) {
            activity.hideKeyboard();
        }
        activity.doActionDelay(new ShowViewAction(this), 280);
    }
}
