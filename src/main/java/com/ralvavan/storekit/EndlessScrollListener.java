/*
 * Calls onLoadMore when a RecyclerView laid out by a LinearLayoutManager has moved toward its end
 * and its last item is visible. Forward drags seen by onTouch, positive scroll deltas in
 * onScrolled and the idle state after such a scroll all lead into checkLoadMore. checkLoadMore
 * keeps the last item count and last visible position between calls, so onLoadMore fires once per
 * change in item count.
 */
package com.ralvavan.storekit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener implements View.OnTouchListener {
    /**
     * False means a new item count has been seen and a load fires once the last item shows;
     * checkLoadMore sets it back to true as it calls onLoadMore.
     */
    private boolean canLoadMore = true;
    private LinearLayoutManager layoutManager;
    private boolean scrolled;
    int lastItemCount;
    int lastVisiblePosition;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        boolean ignoreEvent = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrolled = false;
                int historySize = event.getHistorySize();
                float historicalX = 0;
                float historicalY = 0;
                if (historySize > 0) {
                    historicalX = event.getHistoricalX(0);
                    historicalY = event.getHistoricalY(0);
                }
                float x = event.getX();
                float y = event.getY();

                ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
                int touchSlop = configuration.getScaledTouchSlop();
                // A forward drag moves the finger toward the start, so the first historical sample
                // minus the current coordinate must exceed the touch slop; with no history the
                // sample stays 0 and the test fails for on-screen positions.
                scrolled |= layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && historicalX - x > touchSlop;
                scrolled |= layoutManager.getOrientation() == LinearLayoutManager.VERTICAL && historicalY - y > touchSlop;

                if (scrolled) {
                    checkLoadMore(view);
                }

                break;
        }

        // Always false, so the RecyclerView still receives and handles the touch.
        return ignoreEvent;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only positive deltas count, so scrolling back toward the start never triggers a load.
        scrolled = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && dx > 0;
        scrolled |= layoutManager.getOrientation() == LinearLayoutManager.VERTICAL && dy > 0;

        if (scrolled) {
            checkLoadMore(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Checks again when a forward scroll settles.
        if (scrolled && newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkLoadMore(recyclerView);
        }
    }

    private void checkLoadMore(View view) {
        // Only a ViewGroup, such as the RecyclerView itself, is checked; other views return at
        // once.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        int count = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Example: a first check with 10 items and item 5 last visible sets canLoadMore false; a
        // later check with item 9 last visible and still 10 items matches index count - 1, resets
        // the flag and calls onLoadMore. Further checks at 10 items do nothing until the count
        // changes.
        if (canLoadMore) {
            if (count != lastItemCount && count > lastVisibleItemPosition) {
                canLoadMore = false;
            }
        }

        lastItemCount = count;
        lastVisiblePosition = lastVisibleItemPosition;

        if (!canLoadMore && (lastVisiblePosition == lastItemCount - 1)) {
            //has scrolled to bottom
            canLoadMore = true;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
