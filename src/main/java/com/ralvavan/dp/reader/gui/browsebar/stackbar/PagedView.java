package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralvavan.utils.AnimationMultiple;

/**
 * A row (or column) of items from an adapter, one page wide each, that scrolls by pages: the
 * offset is 0 on the first page and goes negative towards the last one (page i is at offset
 * -i * pageSize). Touches are handled by subclasses; the scroll animation moves the offset.
 */
public class PagedView extends LinearLayout implements AnimationMultiple.AnimationMultipleListener {

    /**
     * Told when the paged view scrolls, when a page is selected and when it stops.
     */
    public interface OnPagedViewChangeListener {

        void onPagedViewScrolled(PagedView pagedView, int dx, int dy);

        void onPagedViewSelected(PagedView pagedView);

        void onPagedViewStopped(PagedView pagedView);
    }

    /** Offset of the content, in pixels: 0 on the first page, negative further on. */
    protected int currentOffset;
    /** Number of items. */
    protected int itemCount;
    /** The item views, by index. */
    protected SparseArray<View> itemViews = new SparseArray<View>();
    /** Told when an item is tapped. */
    protected AdapterView.OnItemClickListener onItemClickListener;
    /** 0 for horizontal, 1 for vertical. */
    protected int orientation;
    /** Size of a page in pixels, or -1 for the size of the view. */
    protected int pageSize = -1;
    /** The animation that moves the offset to a page. */
    protected AnimationMultiple scrollAnimation;
    /** The scroller of the offset, with the handler and runnable that step it. */
    protected Scroller scroller;
    protected Handler scrollHandler = new Handler(Looper.getMainLooper());
    protected Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setOffset(orientation == HORIZONTAL ? scroller.getCurrX() : scroller.getCurrY());
                updateItems();
                scrollHandler.post(this);
            } else {
                notifyStopped();
            }
        }
    };

    private Adapter adapter;
    private OnPagedViewChangeListener changeListener;
    private int lastItemWidth;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadItems();
        }
    };

    public PagedView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        this.orientation = orientation == HORIZONTAL ? HORIZONTAL : VERTICAL;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reloadItems();
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Leaves that much room after the last item, so that it can be scrolled to the start.
     */
    public void setLastItemWidth(int lastItemWidth) {
        this.lastItemWidth = lastItemWidth;
        reloadItems();
        requestLayout();
    }

    private void reloadItems() {
        removeAllViews();
        itemViews.clear();
        itemCount = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < itemCount; i++) {
            View view = adapter.getView(i, null, this);
            itemViews.put(i, view);
            addView(view);
        }
        if (lastItemWidth > 0) {
            View spacer = new View(getContext());
            addView(spacer, new LayoutParams(orientation == HORIZONTAL ? lastItemWidth : 0, orientation == HORIZONTAL ? 0 : lastItemWidth));
        }
        updateItems();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View first = itemViews.get(0);
        if (first != null && pageSize == -1) {
            pageSize = orientation == HORIZONTAL ? Math.max(first.getMeasuredWidth(), 1) : Math.max(first.getMeasuredHeight(), 1);
        }
    }

    /**
     * @return the view of the item.
     */
    public View getPageView(int index) {
        return itemViews.get(index);
    }

    /**
     * @return the offset that shows the page at the start of the view.
     */
    public int getPageOffset(int index) {
        return -Math.max(index, 0) * (pageSize != -1 ? pageSize : (orientation == HORIZONTAL ? getWidth() : getHeight()));
    }

    /**
     * Shows the page at once.
     */
    public void setCurrentPage(int index) {
        setOffset(getPageOffset(index));
        updateItems();
    }

    /**
     * Scrolls to the page.
     */
    public void scrollToPage(int index) {
        index = Math.max(0, Math.min(index, itemCount - 1));
        if (scrollAnimation != null) {
            if (scrollAnimation.isAnimationRunning()) {
                scrollAnimation.stopAnimation();
            }
            scrollAnimation.startAnimation(currentOffset, getPageOffset(index), 400);
        } else {
            int target = getPageOffset(index);
            scroller.startScroll(orientation == HORIZONTAL ? currentOffset : 0, orientation == HORIZONTAL ? 0 : currentOffset,
                    orientation == HORIZONTAL ? target - currentOffset : 0, orientation == HORIZONTAL ? 0 : target - currentOffset, 400);
            scrollHandler.removeCallbacks(scrollRunnable);
            scrollHandler.post(scrollRunnable);
        }
    }

    /**
     * Moves the content to the offset.
     */
    public void setOffset(int offset) {
        int delta = offset - currentOffset;
        currentOffset = offset;
        if (changeListener != null && delta != 0) {
            changeListener.onPagedViewScrolled(this, orientation == HORIZONTAL ? delta : 0, orientation == HORIZONTAL ? 0 : delta);
        }
    }

    /**
     * Places the item views for the current offset.
     */
    public void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (orientation == HORIZONTAL) {
                child.setTranslationX(currentOffset);
            } else {
                child.setTranslationY(currentOffset);
            }
        }
        invalidate();
    }

    /**
     * Tells the item click listener that the item was tapped.
     */
    public boolean performItemClick(View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, view, position, position);
            return true;
        }
        return false;
    }

    private void notifyStopped() {
        if (changeListener != null) {
            changeListener.onPagedViewSelected(this);
            changeListener.onPagedViewStopped(this);
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object source, float[] values) {
        setOffset((int) values[0]);
        updateItems();
    }

    @Override
    public void onAnimationMultipleStarted(Object source) {
    }

    @Override
    public void onAnimationMultipleEnded(Object source) {
        notifyStopped();
    }

    @Override
    public void onAnimationMultipleStopped(Object source) {
        if (changeListener != null) {
            changeListener.onPagedViewStopped(this);
        }
    }
}
