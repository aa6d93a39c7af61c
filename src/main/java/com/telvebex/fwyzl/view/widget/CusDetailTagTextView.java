/*
 * Tag text view that overrides init to apply tighter padding, 2dp left and right and 1dp top and
 * bottom, converted to pixels by ScreenUtils.dp2px. The constructors pass straight to
 * CusTagTextView.
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.util2.ScreenUtils;

public class CusDetailTagTextView extends CusTagTextView {

    public CusDetailTagTextView(Context context) {
        super(context);
    }

    /**
     * Replaces the parent's init; the padding arguments are in left, top, right, bottom order.
     */
    @Override
    public void init() {
        this.setPadding(
                ScreenUtils.dp2px(2),
                ScreenUtils.dp2px(1),
                ScreenUtils.dp2px(2),
                ScreenUtils.dp2px(1));
    }

    public CusDetailTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusDetailTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
