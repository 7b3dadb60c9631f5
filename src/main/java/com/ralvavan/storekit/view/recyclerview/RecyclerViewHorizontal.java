/*
 * RecyclerView that remembers its scroll position across detach and reattach, keyed by an id set
 * by the caller. On detach it stores the first visible item's index and pixel offset in a static
 * map shared by every instance. On attach it scrolls back to them. The id must be set before
 * attach for a restore to happen, and the layout manager must be a LinearLayoutManager because of
 * the casts.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class RecyclerViewHorizontal extends RecyclerView {

    /**
     * Static, so saved positions outlive the view, and two views with the same id share one entry.
     */
    private static Map<String, Pair<Integer, Integer>> scrollPositions = new HashMap<>();

    private String uniqueId;

    private boolean scrollSaveEnabled = true;

    public RecyclerViewHorizontal(Context context) {
        super(context);
        init();
    }

    public RecyclerViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewHorizontal(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Motion events are not split between children, and nested scrolling is off, so this list
        // does not take part in nested scrolling with a parent.
        setMotionEventSplittingEnabled(false);
        setNestedScrollingEnabled(false);
    }

    public void restoreScrollPosition() {

        if (scrollSaveEnabled && uniqueId != null && RecyclerViewHorizontal.scrollPositions.containsKey(uniqueId)) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            Pair<Integer, Integer> scrollPosition = RecyclerViewHorizontal.scrollPositions.get(uniqueId);
            if (scrollPosition != null) {
                layoutManager.scrollToPositionWithOffset(scrollPosition.first, scrollPosition.second);
            }
        }
    }

    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restoreScrollPosition();
    }

    @Override
    protected void onDetachedFromWindow() {

        if (scrollSaveEnabled && uniqueId != null) {
            RecyclerViewHorizontal.scrollPositions.put(uniqueId, getIndexAndOffset());
        }

        super.onDetachedFromWindow();
    }

    private Pair<Integer, Integer> getIndexAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int index = 0;
        int top = 0;
        if (layoutManager != null) {
            index = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.getChildAt(0);
            if (layoutManager.canScrollHorizontally()) {
                // Offset of the first laid-out child from the start padding. E.g. left -40 with
                // padding 16 stores -56, so the restore places that item 56 px before the start
                // edge.
                top = firstView == null ? 0 : (firstView.getLeft() - layoutManager.getPaddingLeft());
            } else {
                top = firstView == null ? 0 : (firstView.getTop() - layoutManager.getPaddingTop());
            }
        }

        return Pair.create(index, top);
    }

    public void setEnableScrollSave(boolean scrollSaveEnabled) {
        this.scrollSaveEnabled = scrollSaveEnabled;
    }
}
