/*
 * Holds PagedRecyclerView, a horizontal grid that moves one view width at a time.
 * setHorizontalGridTotalPage keeps totalPage and currentPage in step, and both a fling and a
 * released drag go through scrollToPage. scrollToPage clamps the page and scrolls by the gap
 * between that page's offset and the current one.
 */
package com.telvebex.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Holder for the nested view class; the private constructor stops instances.
 */
public final class RecyclerView {

    private RecyclerView() {
    }

    /**
     * Horizontal grid that scrolls one view width (a page) at a time.
     */
    public static class PagedRecyclerView extends androidx.recyclerview.widget.RecyclerView {

        private int totalPage;
        private int currentPage;
        private int lastState = SCROLL_STATE_IDLE;

        public PagedRecyclerView(Context context) {
            super(context);
        }

        public PagedRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PagedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setHorizontalGridLayout(Context context, int rows) {
            setLayoutManager(new GridLayoutManager(context, rows, GridLayoutManager.HORIZONTAL, false));
        }

        public void setHorizontalGridTotalPage(int count, int rows, int cols) {
            // e.g. 25 items in 2 rows by 4 columns: 25 / 8 = 3.125, rounded up to 4 pages.
            totalPage = (int) Math.ceil(count / (double) (rows * cols));
            // When the item count shrinks below the current page, the view moves back to the last
            // page.
            if (currentPage >= totalPage) {
                scrollToPage(totalPage - 1);
            }
        }

        private void scrollToPage(int page) {
            // Kept within 0..totalPage - 1; with zero pages it becomes 0.
            currentPage = Math.max(0, Math.min(page, totalPage - 1));
            smoothScrollBy(currentPage * getWidth() - computeHorizontalScrollOffset(), 0);
        }

        @Override
        public boolean fling(int velocityX, int velocityY) {
            // Any non-zero fling moves exactly one page in its direction, whatever the speed, and
            // returning true replaces the default fling.
            scrollToPage(currentPage + Integer.signum(velocityX));
            return true;
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);
            // A drag released without a fling snaps to the nearest page.
            if (state == SCROLL_STATE_IDLE && lastState == SCROLL_STATE_DRAGGING && getWidth() > 0) {
                // e.g. offset 1500 with width 1000 gives 1.5, which rounds to page 2.
                scrollToPage(Math.round(computeHorizontalScrollOffset() / (float) getWidth()));
            }
            lastState = state;
        }
    }
}
