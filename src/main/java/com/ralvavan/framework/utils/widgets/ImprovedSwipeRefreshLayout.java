package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link SwipeRefreshLayout} that also asks for more content when its list is scrolled close to
 * its end. The {@link SwipeCallback} set with {@link #setSwipeCallback(SwipeCallback)} decides
 * whether to load more and does the loading.
 */
public class ImprovedSwipeRefreshLayout extends SwipeRefreshLayout {

    private SwipeCallback swipeCallback;

    public ImprovedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ImprovedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the callback that is asked after each scroll of the list in this layout.
     */
    public void setSwipeCallback(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (swipeCallback != null && swipeCallback.shouldLoadMore()) {
                        swipeCallback.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Loads more items once no more than {@code threshold} items are left below the last visible
     * one.
     */
    public abstract static class SwipeCallback {

        private final LinearLayoutManager layoutManager;
        private final int threshold;

        public SwipeCallback(LinearLayoutManager layoutManager, int threshold) {
            this.layoutManager = layoutManager;
            this.threshold = threshold;
        }

        /**
         * @return true if the last visible item is within the threshold of the end of the list
         */
        public boolean shouldLoadMore() {
            int itemCount = layoutManager.getItemCount();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            return itemCount > 0 && lastVisible != RecyclerView.NO_POSITION
                    && lastVisible >= itemCount - 1 - threshold;
        }

        /**
         * Called when {@link #shouldLoadMore()} says more items should be loaded.
         */
        public abstract void onLoadMore();
    }
}
