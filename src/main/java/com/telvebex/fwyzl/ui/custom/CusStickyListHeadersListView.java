/*
 * A sticky-header list view whose saved state is the inner wrapped list's state, not the parent's.
 * Any exception from the parent's own save is swallowed, and the parent's result is discarded.
 */
package com.telvebex.fwyzl.ui.custom;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 忽略父类保存状态时抛出的异常，改为保存内部列表的状态
 */

public class CusStickyListHeadersListView extends StickyListHeadersListView {
    public CusStickyListHeadersListView(Context context) {
        super(context);
    }

    public CusStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        try {
            // The parent call still runs, but its return value is dropped, and a failure here does
            // not stop the inner list's state from being returned.
            super.onSaveInstanceState();
        } catch (Exception e) {
        }

        return getWrappedList().onSaveInstanceState();
    }
}
