/*
 * Tag view that behaves like CusTagTextView but uses tighter padding: 2dp horizontal and 1dp
 * vertical instead of 6dp and 4dp. The parent calls init() from its constructors, from setText and
 * from both setters, so this override sets the padding at each of those points.
 */
package com.telvebex.fwyzl.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.telvebex.core.utils.ScreenUtil;

public class CusDetailTagTextView extends CusTagTextView {

    public CusDetailTagTextView(Context context) {
        super(context);
    }

    public CusDetailTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusDetailTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CusDetailTagTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        setPadding(ScreenUtil.dp2px(2), ScreenUtil.dp2px(1), ScreenUtil.dp2px(2), ScreenUtil.dp2px(1));
    }
}
