package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view that shows its children one screen at a time, side by side (horizontally or vertically,
 * in reading order or reversed), with a margin between them, and scrolls from screen to screen.
 * Touches come from the event wells, which move the content and ask the layout to snap to a
 * screen when they are released.
 */
public class PagerLayout extends ViewGroup {

    /**
     * Told of the moves from screen to screen.
     */
    public interface PagerLayoutListener {

        /** A screen has become the current one. */
        void onPageSelected(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell);

        /** A move to a screen starts. */
        void onPageStarted(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell);

        /** The move has ended on a screen. */
        void onPageEnded(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell);

        /** @return whether the screen may be scrolled by the given amount. */
        boolean canScrollPage(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell, float deltaY);

        /** @return whether a swipe may start at that point. */
        boolean canSwipe(float x, float y);

        /** The screens have been laid out again. */
        void onLayoutChanged();
    }

    /**
     * Told when the content of the layout has scrolled.
     */
    public interface OnScrollListener {

        void onLayoutScrolled(int parentLeft, int parentTop, int l, int t, int width, int height);
    }

    /** Duration of an animated move to a screen, in milliseconds. */
    private static final int SNAP_DURATION = 400;

    protected PagerAdapter adapter;
    protected int currentScreen;
    protected int orientation = LinearLayout.HORIZONTAL;
    protected boolean reversed;

    private final Scroller scroller;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private final CopyOnWriteArrayList<PagerLayoutListener> pagerListeners = new CopyOnWriteArrayList<PagerLayoutListener>();
    private OnScrollListener onScrollListener;
    private int marginViews;
    private int nextScreen = -1;
    private int tmpNextScreen = -1;
    private ITouchEventWell snappingWell;
    private boolean snapEnableWhenScaled;
    private boolean activatedDefaultTouchEvent = true;
    private boolean releasing;
    private final boolean circular = false;
    private final Rect scrollBounds = new Rect();

    public PagerLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
        maximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    // Set up

    public void setAdapter(PagerAdapter adapter, boolean scrollTo) {
        this.adapter = adapter;
        if (scrollTo) {
            scrollToScreen(currentScreen, false);
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Lays the screens out from the end (right to left, or bottom to top).
     */
    public void setInversedReading(boolean reversed) {
        this.reversed = reversed;
        requestLayout();
    }

    public boolean isInversedReading() {
        return reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isCircular() {
        return circular;
    }

    public void setMarginViews(int marginViews) {
        this.marginViews = marginViews;
        requestLayout();
    }

    public int getMarginViews() {
        return marginViews;
    }

    /**
     * Lets the screens be swiped while their content is zoomed.
     */
    public void setSnapEnableWhenScaled(boolean snapEnableWhenScaled) {
        this.snapEnableWhenScaled = snapEnableWhenScaled;
    }

    /**
     * @return whether the screens may be swiped whatever the zoom of their content.
     */
    public boolean isScrollAllowed() {
        return snapEnableWhenScaled;
    }

    public void setActivatedDefaultTouchEvent(boolean activated) {
        this.activatedDefaultTouchEvent = activated;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void addPagerListener(PagerLayoutListener listener) {
        if (listener != null && !pagerListeners.contains(listener)) {
            pagerListeners.add(listener);
        }
    }

    public void removePagerListener(PagerLayoutListener listener) {
        pagerListeners.remove(listener);
    }

    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int slot = reversed ? count - 1 - i : i;
            if (orientation == LinearLayout.VERTICAL) {
                int top = slot * (height + marginViews);
                child.layout(0, top, width, top + height);
            } else {
                int left = slot * (width + marginViews);
                child.layout(left, 0, left + width, height);
            }
        }
        updateScrollBounds();
        if (scroller.isFinished()) {
            scrollTo(screenLeft(currentScreen), screenTop(currentScreen));
        }
        for (PagerLayoutListener listener : pagerListeners) {
            listener.onLayoutChanged();
        }
    }

    private void updateScrollBounds() {
        int count = Math.max(getChildCount() - 1, 0);
        if (orientation == LinearLayout.VERTICAL) {
            scrollBounds.set(0, 0, 0, count * (getHeight() + marginViews));
        } else {
            scrollBounds.set(0, 0, count * (getWidth() + marginViews), 0);
        }
    }

    /**
     * @return the range of the scroll position (left and top to right and bottom).
     */
    public Rect getScrollBounds() {
        updateScrollBounds();
        return scrollBounds;
    }

    private int slotOf(int screen) {
        return reversed ? getChildCount() - 1 - screen : screen;
    }

    private int screenLeft(int screen) {
        return orientation == LinearLayout.VERTICAL ? 0 : slotOf(screen) * (getWidth() + marginViews);
    }

    private int screenTop(int screen) {
        return orientation == LinearLayout.VERTICAL ? slotOf(screen) * (getHeight() + marginViews) : 0;
    }

    private int clampScreen(int screen) {
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    // Screens

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Shows the screen at once.
     */
    public void setCurrentScreen(int screen) {
        setCurrentScreen(screen, false);
    }

    /**
     * Shows the screen, moving to it when animated.
     */
    public void setCurrentScreen(int screen, boolean animated) {
        scrollToScreen(screen, animated);
    }

    /**
     * Moves to the screen when animated, telling the listeners; without animation the screen is
     * shown at once and the listeners are not told (the callers that jump run the screen change
     * themselves, as Pager.selectPage and Pager.setAdapter do).
     */
    public void scrollToScreen(int screen, boolean animated) {
        if (animated) {
            moveToScreen(null, screen, SNAP_DURATION);
            return;
        }
        scroller.abortAnimation();
        nextScreen = -1;
        currentScreen = getChildCount() == 0 ? Math.max(screen, 0) : clampScreen(screen);
        scrollTo(screenLeft(currentScreen), screenTop(currentScreen));
    }

    /**
     * Moves to the screen in the given time, for the event well that asks.
     */
    public void scrollToScreen(ITouchEventWell eventWell, int screen, long duration) {
        moveToScreen(eventWell, screen, (int) duration);
    }

    public void smoothScrollToScreen(int screen) {
        scrollToScreen(screen, true);
    }

    public void scrollToScreenDelayed(final int screen, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollToScreen(screen);
            }
        }, delayMillis);
    }

    /**
     * Moves to the screen and tells the listeners, at once when not animated.
     */
    public void snapToScreen(int screen, boolean animated) {
        moveToScreen(null, screen, animated ? SNAP_DURATION : 0);
    }

    /**
     * Ends a gesture of the event well on the given screen.
     */
    public void snapToScreen(ITouchEventWell eventWell, int screen) {
        moveToScreen(eventWell, screen, SNAP_DURATION);
    }

    /**
     * Ends a gesture of the event well back on the current screen.
     */
    public void snapToCurrentScreen(ITouchEventWell eventWell) {
        moveToScreen(eventWell, currentScreen, SNAP_DURATION);
    }

    private void moveToScreen(ITouchEventWell eventWell, int screen, int duration) {
        if (getChildCount() == 0) {
            currentScreen = Math.max(screen, 0);
            return;
        }
        screen = clampScreen(screen);
        nextScreen = screen;
        snappingWell = eventWell;
        onScreenChanging(eventWell, screen);
        int dx = screenLeft(screen) - getScrollX();
        int dy = screenTop(screen) - getScrollY();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (duration <= 0 || (dx == 0 && dy == 0)) {
            scrollTo(screenLeft(screen), screenTop(screen));
            finishMove();
        } else {
            scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
            invalidate();
        }
    }

    private void finishMove() {
        if (nextScreen != -1) {
            int screen = nextScreen;
            nextScreen = -1;
            tmpNextScreen = -1;
            onScreenChanged(snappingWell, screen);
            snappingWell = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != -1) {
            finishMove();
        }
    }

    /**
     * A move to the screen starts: the listeners are told.
     */
    public void onScreenChanging(ITouchEventWell eventWell, int indexPage) {
        for (PagerLayoutListener listener : pagerListeners) {
            listener.onPageStarted(this, indexPage, eventWell);
        }
    }

    /**
     * The move has ended on the screen: it becomes the current one and the listeners are told.
     */
    public void onScreenChanged(ITouchEventWell eventWell, int indexPage) {
        currentScreen = indexPage;
        for (PagerLayoutListener listener : pagerListeners) {
            listener.onPageSelected(this, indexPage, eventWell);
            listener.onPageEnded(this, indexPage, eventWell);
        }
    }

    // Scrolling

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onLayoutScrolled(getLeft(), getTop(), l, t, getWidth(), getHeight());
        }
    }

    /**
     * @return whether every listener lets the screen scroll by that amount.
     */
    public boolean canScroll(ITouchEventWell eventWell, int screen, float delta) {
        for (PagerLayoutListener listener : pagerListeners) {
            if (!listener.canScrollPage(this, screen, eventWell, delta)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The event well scrolls the screen.
     */
    public void notifyScroll(ITouchEventWell eventWell, int screen, float distanceX, float distanceY) {
        if (tmpNextScreen == -1) {
            onScreenChanging(eventWell, screen);
        }
    }

    /**
     * The event well has stopped scrolling the screen.
     */
    public void notifyScrollEnd(ITouchEventWell eventWell, int screen) {
        for (PagerLayoutListener listener : pagerListeners) {
            listener.onPageEnded(this, screen, eventWell);
        }
    }

    /**
     * The screen the gesture in progress goes to.
     */
    public void setTmpNextScreen(int screen) {
        this.tmpNextScreen = screen;
    }

    public Scroller getScroller() {
        return scroller;
    }

    public void abortScrolling() {
        scroller.abortAnimation();
        nextScreen = -1;
    }

    public VelocityTracker getVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    public int getMaximumVelocity() {
        return maximumVelocity;
    }

    /**
     * Adds the touch to the speed measure of the gesture.
     */
    public void trackMovement(MotionEvent event) {
        getVelocityTracker().addMovement(event);
    }

    /**
     * The finger leaves the screen: the speed of the gesture is about to be read.
     */
    public void onReleaseStart() {
        releasing = true;
    }

    /**
     * The gesture is over: its speed measure is dropped.
     */
    public void onReleaseEnd() {
        releasing = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled by the event wells unless the default handling is on.
        return activatedDefaultTouchEvent && !releasing && super.onTouchEvent(event);
    }
}
