/*
 * A StickyListHeadersListView whose saved state is the inner wrapped list's own state rather than
 * the wrapper's state.
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CusStickyListHeadersListView extends StickyListHeadersListView {
    public CusStickyListHeadersListView(Context context) {
        super(context);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // the parent's state is ignored; only the wrapped list's state is returned
        try {
            // The parent call still runs for its side effects. Any exception it throws is
            // swallowed, so saving state always reaches the return below.
            super.onSaveInstanceState();
        } catch (Exception e) {
        }
        return getWrappedList().onSaveInstanceState();
    }

    public CusStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
