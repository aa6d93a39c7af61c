/*
 * Base for activities shown as dialogs: no title bar, touches outside do not finish them, and
 * layoutDialog sizes a root view to a fraction of the screen once it is laid out.
 */
package com.telvebex.fwyzl.activity.share;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

public class BaseDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because window features have to be requested before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }

    protected void layoutDialog(ViewGroup key, float width, float height, boolean isHideKeyBoard) {
        ViewTreeObserver vto = key.getViewTreeObserver();
        DialogLayoutListener listener = new DialogLayoutListener(this, key, width, height, isHideKeyBoard);
        vto.addOnGlobalLayoutListener(listener);
        if (isHideKeyBoard) {
            hideKeyboard();
        }
    }

}
