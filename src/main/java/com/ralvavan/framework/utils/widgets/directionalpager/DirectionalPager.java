package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over the cells of a {@link ListAdapter}, laid out along one direction (horizontal or
 * vertical). Each cell takes a ratio of the pager's size along that direction; the current cell is
 * the one nearest the centre of the pager (or its start edge when the pager is wrapped). Only the
 * visible cells have views: cells that leave the pager go to a {@link RecycleBin} and are handed
 * back to the adapter as convert views. Several pagers may share one bin.
 */
public class DirectionalPager extends ViewGroup implements LayoutDirectionCompat.LayoutDirectionProvider {

    /** The direction cells are laid out in. */
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Listener for the current cell: a cell is detached when it stops being the current cell and
     * attached when it becomes the current cell.
     */
    public interface OnCellChangeListener {
        public void onCellDetached(int index, View view, DirectionalPager pager);
        public void onCellAttached(int index, View view, DirectionalPager pager);
    }

    /** Listener for scrolling: the current position and the scroll offset along the pager. */
    public interface OnScrollChangeListener {
        public void onScrollChanged(int position, int offset, DirectionalPager pager);
    }

    /**
     * Holds the cell views no pager shows any more, so adapters can rebind them. A scrap view is
     * only handed back for a cell of its own adapter view type.
     */
    public static class RecycleBin {
        final List<View> scrapViews = new ArrayList<>();
        /** The adapter view type of each scrap view, in step with scrapViews. */
        final List<Integer> scrapTypes = new ArrayList<>();

        public RecycleBin() {
        }

        void addScrapView(View view, int type) {
            if (!scrapViews.contains(view)) {
                scrapViews.add(view);
                scrapTypes.add(type);
            }
        }

        View getScrapView(int type) {
            int i = scrapTypes.lastIndexOf(type);
            if (i == -1) {
                return null;
            }
            scrapTypes.remove(i);
            return scrapViews.remove(i);
        }
    }

    protected RecycleBin recycleBin;
    /** Views of the laid out cells, keyed by cell index. */
    protected SparseArray<View> cellViews = new SparseArray<>();
    /** Adapter view type each cell's view was made for, keyed by cell index. */
    protected SparseIntArray cellTypes = new SparseIntArray();
    protected int currentPosition = 0;
    protected Orientation orientation = Orientation.HORIZONTAL;
    /** Fling speed, in pixels per second, above which a release moves to the next cell. */
    protected int velocity = 500;
    protected OverScroller scroller;
    protected DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebinds the laid out cells in place.
            if (listAdapter != null) {
                for (int i = 0; i < cellViews.size(); i++) {
                    int index = cellViews.keyAt(i);
                    if (index < listAdapter.getCount()) {
                        listAdapter.getView(index, cellViews.valueAt(i), DirectionalPager.this);
                    }
                }
            }
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    protected ListAdapter listAdapter;
    protected OnCellChangeListener onCellChangeListener;
    protected OnScrollChangeListener onScrollChangeListener;

    protected float cellRatio = 1f;
    protected int cellSpacing = 0;
    protected boolean wrapped = false;
    protected boolean inverted = false;
    protected boolean loopEnabled = false;
    protected boolean horizontalEnabled = true;
    protected boolean verticalEnabled = true;
    protected boolean horizontalScrollEnabled = true;
    protected boolean verticalScrollEnabled = true;
    protected boolean scrollEnabled = true;
    protected boolean snapEnabled = true;
    protected boolean flingEnabled = true;
    protected boolean horizontalEdgeEffect = false;
    protected boolean verticalEdgeEffect = false;
    protected LayoutDirectionCompat.Directions layoutDirection = LayoutDirectionCompat.Directions.INHERIT;

    /** Logical scroll offset along the pager, growing towards the last cell. */
    protected int scrollOffset = 0;
    /** Size of a cell along the pager, as last laid out. */
    protected int cellSize = 0;
    protected boolean laidOut = false;
    /** First and last cells laid out (last inclusive, -1 when none), as in ListView. */
    protected int firstVisiblePosition = 0;
    protected int lastVisiblePosition = -1;
    /** Cell last reported as attached to the cell change listener, -1 for none. */
    private int reportedPosition = -1;
    private int pendingPosition = -1;
    private final SparseArray<List<Runnable>> pendingRuns = new SparseArray<>();
    private Runnable scrollEndRunnable;

    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float lastTouch;
    private float downX, downY;
    private boolean dragging = false;

    public DirectionalPager(Context context) {
        this(context, null);
    }

    public DirectionalPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recycleBin = new RecycleBin();
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Configuration

    /**
     * Set the direction of the pager and which directions the user may drag in.
     */
    public void setOrientation(Orientation orientation, boolean horizontalEnabled, boolean verticalEnabled) {
        this.orientation = orientation;
        this.horizontalEnabled = horizontalEnabled;
        this.verticalEnabled = verticalEnabled;
        requestLayout();
    }

    public void setCellRatio(float cellRatio) {
        if (this.cellRatio != cellRatio) {
            this.cellRatio = cellRatio;
            requestLayout();
        }
    }

    public void setCellSpacing(int cellSpacing) {
        this.cellSpacing = cellSpacing;
        requestLayout();
    }

    /** A wrapped pager aligns the current cell on its start edge instead of its centre. */
    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
        requestLayout();
    }

    /** An inverted vertical pager lays its cells out from the bottom up. */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        requestLayout();
    }

    /** With loop enabled, selecting past the last cell goes to the first one and back. */
    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    /**
     * @param enableHorizontalScroll true to let the user drag horizontally.
     * @param enableVerticalScroll true to let the user drag vertically.
     */
    public void setScrollLocked(boolean enableHorizontalScroll, boolean enableVerticalScroll) {
        this.horizontalScrollEnabled = enableHorizontalScroll;
        this.verticalScrollEnabled = enableVerticalScroll;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setEdgeEffectEnabled(boolean horizontal, boolean vertical) {
        this.horizontalEdgeEffect = horizontal;
        this.verticalEdgeEffect = vertical;
    }

    public void setScrollBarEnabled(Orientation orientation, boolean horizontal, boolean vertical) {
        setHorizontalScrollBarEnabled(horizontal);
        setVerticalScrollBarEnabled(vertical);
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    public void setLayoutDirectionCompat(LayoutDirectionCompat.Directions direction) {
        this.layoutDirection = direction;
        requestLayout();
    }

    @Override
    public LayoutDirectionCompat.Directions getLayoutDirectionCompat() {
        return layoutDirection;
    }

    public void setRecycleBin(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
    }

    public void setOnCellChangeListener(OnCellChangeListener listener) {
        this.onCellChangeListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    // Adapter

    public void setAdapter(ListAdapter adapter) {
        if (listAdapter != null) {
            listAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        recycleAllViews();
        removeAllViewsInLayout();
        cellViews.clear();
        reportedPosition = -1;
        listAdapter = adapter;
        if (listAdapter != null) {
            listAdapter.registerDataSetObserver(dataSetObserver);
        }
        currentPosition = 0;
        scrollOffset = getItemOffset(0);
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return listAdapter;
    }

    /** Puts every laid out cell view in the recycle bin; the views stay children until removed. */
    public void recycleAllViews() {
        for (int i = 0; i < cellViews.size(); i++) {
            recycleBin.addScrapView(cellViews.valueAt(i), cellTypes.get(cellViews.keyAt(i)));
        }
    }

    // Geometry

    protected boolean isHorizontal() {
        return orientation == Orientation.HORIZONTAL;
    }

    /** True when cells run from the far edge: right to left, or bottom up when inverted. */
    protected boolean isReversed() {
        if (isHorizontal()) {
            return LayoutDirectionCompat.resolveLayoutDirection(this, null) == LayoutDirectionCompat.Directions.RTL;
        }
        return inverted;
    }

    protected int getAvailableSize() {
        return isHorizontal()
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getCrossSize() {
        return isHorizontal()
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void computeCellSize() {
        cellSize = Math.max(0, (int) (getAvailableSize() * cellRatio));
    }

    public int getMeasuredCellSize() {
        return cellSize;
    }

    /** The scroll offset showing the first cell: negative when the cells are centred. */
    public int getMeasuredMinimumScroll() {
        return wrapped ? 0 : -(getAvailableSize() - cellSize) / 2;
    }

    protected int getMaximumScroll() {
        int count = listAdapter == null ? 0 : listAdapter.getCount();
        return getItemOffset(Math.max(0, count - 1));
    }

    /** The offset of a cell from the first one, along the pager. */
    public int getCellOffset(int index) {
        return index * (cellSize + cellSpacing);
    }

    /** The scroll offset that makes a cell the current one. */
    public int getItemOffset(int index) {
        return getCellOffset(index) + getMeasuredMinimumScroll();
    }

    private int positionForOffset(int offset) {
        int count = listAdapter == null ? 0 : listAdapter.getCount();
        if (count == 0) {
            return 0;
        }
        int step = cellSize + cellSpacing;
        int position = step <= 0 ? 0 : Math.round((float) (offset - getMeasuredMinimumScroll()) / step);
        return Math.max(0, Math.min(count - 1, position));
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }

    public View getSelectedView() {
        return cellViews.get(currentPosition);
    }

    // Scrolling

    /** Jumps to a scroll offset. */
    public void scrollToOffset(int offset) {
        scroller.forceFinished(true);
        setScrollOffset(offset);
    }

    /** Scrolls to an offset over a duration, then runs onEnd (which may be null). */
    public void smoothScrollToOffset(int offset, int duration, Runnable onEnd) {
        scroller.forceFinished(true);
        scrollEndRunnable = onEnd;
        scroller.startScroll(scrollOffset, 0, offset - scrollOffset, 0, duration);
        postInvalidateOnAnimation();
    }

    public void scrollToPosition(int position) {
        scrollToOffset(getItemOffset(position));
    }

    public void smoothScrollToPosition(int position) {
        smoothScrollToOffset(getItemOffset(position), 250, null);
    }

    /** Makes a cell the current one; with loop enabled the index wraps around the cell count. */
    public void selectCell(int index) {
        int count = listAdapter == null ? 0 : listAdapter.getCount();
        if (loopEnabled && count > 0) {
            index = ((index % count) + count) % count;
        }
        if (laidOut) {
            scrollToPosition(index);
        } else {
            pendingPosition = index;
        }
    }

    /** Selects a cell now if the pager is laid out, or after its first layout. */
    public void selectCellWhenReady(int index) {
        if (laidOut && getAvailableSize() > 0) {
            selectCell(index);
        } else {
            pendingPosition = index;
        }
    }

    /** Runs a task once the cell's view is laid out (at once if it already is). */
    public void runWhenCellReady(int index, Runnable runnable) {
        if (laidOut && cellViews.get(index) != null) {
            runnable.run();
            return;
        }
        List<Runnable> runs = pendingRuns.get(index);
        if (runs == null) {
            runs = new ArrayList<>();
            pendingRuns.put(index, runs);
        }
        runs.add(runnable);
        selectCell(index);
    }

    /** Like ListView: rebuilds the cells from the adapter and makes a cell the current one. */
    public void setSelection(int position) {
        reportDetached();
        recycleAllViews();
        removeAllViewsInLayout();
        cellViews.clear();
        currentPosition = position;
        scroller.forceFinished(true);
        if (laidOut) {
            scrollOffset = getItemOffset(position);
            layoutCells();
        } else {
            pendingPosition = position;
        }
        requestLayout();
    }

    protected void setScrollOffset(int offset) {
        scrollOffset = offset;
        if (laidOut) {
            layoutCells();
        }
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChanged(currentPosition, scrollOffset, this);
        }
        awakenScrollBars();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller runs on its x axis whatever the orientation.
            setScrollOffset(scroller.getCurrX());
            if (scroller.isFinished()) {
                onScrollEnd();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void onScrollEnd() {
        Runnable end = scrollEndRunnable;
        scrollEndRunnable = null;
        if (end != null) {
            end.run();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isHorizontal() ? getMaximumScroll() - getMeasuredMinimumScroll() + getAvailableSize() : super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return isHorizontal() ? scrollOffset - getMeasuredMinimumScroll() : super.computeHorizontalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return !isHorizontal() ? getMaximumScroll() - getMeasuredMinimumScroll() + getAvailableSize() : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return !isHorizontal() ? scrollOffset - getMeasuredMinimumScroll() : super.computeVerticalScrollOffset();
    }

    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean first = !laidOut;
        laidOut = true;
        int oldCellSize = cellSize;
        computeCellSize();
        if (first || oldCellSize != cellSize) {
            scrollOffset = getItemOffset(currentPosition);
        }
        if (pendingPosition != -1) {
            currentPosition = pendingPosition;
            scrollOffset = getItemOffset(pendingPosition);
            pendingPosition = -1;
        }
        layoutCells();
    }

    /** Lays out the visible cells, recycling the others, and reports a change of current cell. */
    protected void layoutCells() {
        int count = listAdapter == null ? 0 : listAdapter.getCount();
        int available = getAvailableSize();
        int step = cellSize + cellSpacing;
        currentPosition = positionForOffset(scrollOffset);
        int first = 0;
        int last = -1;
        if (count > 0 && step > 0) {
            first = Math.max(0, (int) Math.floor((float) (scrollOffset - cellSize) / step) + 1);
            last = Math.min(count - 1, (int) Math.ceil((float) (scrollOffset + available) / step) - 1);
        }

        firstVisiblePosition = first;
        lastVisiblePosition = last;

        // Cells that left the pager go to the bin.
        for (int i = cellViews.size() - 1; i >= 0; i--) {
            int index = cellViews.keyAt(i);
            if (index < first || index > last) {
                View view = cellViews.valueAt(i);
                if (index == reportedPosition) {
                    reportDetached();
                }
                cellViews.removeAt(i);
                removeViewInLayout(view);
                recycleBin.addScrapView(view, cellTypes.get(index));
            }
        }

        boolean reversed = isReversed();
        int cross = Math.max(0, getCrossSize());
        for (int index = first; index <= last; index++) {
            View view = cellViews.get(index);
            if (view == null) {
                int type = listAdapter.getItemViewType(index);
                View scrap = recycleBin.getScrapView(type);
                if (scrap != null && scrap.getParent() instanceof ViewGroup) {
                    ((ViewGroup) scrap.getParent()).removeViewInLayout(scrap);
                }
                view = listAdapter.getView(index, scrap, this);
                if (view.getParent() != this) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeViewInLayout(view);
                    }
                    LayoutParams params = view.getLayoutParams();
                    if (params == null) {
                        params = generateDefaultLayoutParams();
                    }
                    addViewInLayout(view, -1, params, true);
                }
                cellViews.put(index, view);
                cellTypes.put(index, type);
            }
            // Position along the pager, relative to the padding start.
            int pos = getCellOffset(index) - scrollOffset;
            if (reversed) {
                pos = available - cellSize - pos;
            }
            if (isHorizontal()) {
                view.measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cross, MeasureSpec.EXACTLY));
                int left = getPaddingLeft() + pos;
                view.layout(left, getPaddingTop(), left + cellSize, getPaddingTop() + cross);
            } else {
                view.measure(MeasureSpec.makeMeasureSpec(cross, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY));
                int top = getPaddingTop() + pos;
                view.layout(getPaddingLeft(), top, getPaddingLeft() + cross, top + cellSize);
            }
        }

        if (count > 0 && reportedPosition != currentPosition && cellViews.get(currentPosition) != null) {
            reportDetached();
            reportedPosition = currentPosition;
            if (onCellChangeListener != null) {
                onCellChangeListener.onCellAttached(currentPosition, cellViews.get(currentPosition), this);
            }
        }
        runPending();
    }

    private void reportDetached() {
        if (reportedPosition != -1) {
            int old = reportedPosition;
            reportedPosition = -1;
            if (onCellChangeListener != null) {
                onCellChangeListener.onCellDetached(old, cellViews.get(old), this);
            }
        }
    }

    private void runPending() {
        for (int i = pendingRuns.size() - 1; i >= 0; i--) {
            int index = pendingRuns.keyAt(i);
            if (cellViews.get(index) != null) {
                List<Runnable> runs = pendingRuns.valueAt(i);
                pendingRuns.removeAt(i);
                for (Runnable run : runs) {
                    run.run();
                }
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    // Touch

    private boolean canDrag() {
        if (!scrollEnabled) {
            return false;
        }
        return isHorizontal()
                ? horizontalEnabled && horizontalScrollEnabled
                : verticalEnabled && verticalScrollEnabled;
    }

    private float axis(MotionEvent ev) {
        return isHorizontal() ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastTouch = axis(ev);
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                float along = isHorizontal() ? dx : dy;
                float across = isHorizontal() ? dy : dx;
                if (along > touchSlop && along > across) {
                    dragging = true;
                    lastTouch = axis(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouch = axis(ev);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = lastTouch - axis(ev);
                lastTouch = axis(ev);
                if (isReversed()) {
                    delta = -delta;
                }
                int offset = scrollOffset + (int) delta;
                offset = Math.max(getMeasuredMinimumScroll(), Math.min(getMaximumScroll(), offset));
                setScrollOffset(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float speed = isHorizontal() ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
                if (isReversed()) {
                    speed = -speed;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                settle(speed);
                break;
        }
        return true;
    }

    /** After a drag: snaps to a cell, moving one cell on a fast fling, or flings freely. */
    private void settle(float speed) {
        int target = currentPosition;
        if (flingEnabled && Math.abs(speed) > velocity) {
            if (!snapEnabled) {
                scroller.fling(scrollOffset, 0, (int) -speed, 0, getMeasuredMinimumScroll(), getMaximumScroll(), 0, 0);
                postInvalidateOnAnimation();
                return;
            }
            target = speed < 0 ? currentPosition + 1 : currentPosition - 1;
        }
        if (snapEnabled) {
            int count = listAdapter == null ? 0 : listAdapter.getCount();
            target = Math.max(0, Math.min(count - 1, target));
            smoothScrollToOffset(getItemOffset(target), 250, null);
        }
    }
}
