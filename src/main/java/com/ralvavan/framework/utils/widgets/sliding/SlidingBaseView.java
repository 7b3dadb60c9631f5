/*
 * Holds one content view sized to a fraction of the parent, anchored to one edge, and slides it by
 * scrolling this group's contents rather than moving the child. getOffsetPair turns the open flag,
 * side and measured content size into a scroll target. setOpened applies that target at once or
 * hands it to a Scroller, which computeScroll drives frame by frame, hiding the view when a close
 * ends. Layout reapplies the offset, and the first measure after a new content view forces a
 * resync. A built-in touch handler closes the panel on a tap outside the content.
 */
package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingBaseView extends ViewGroup {

    /**
     * Called on every state change, and also on forced calls with an unchanged state, such as the
     * resync in onMeasure.
     */
    public interface OnStateChangeListener {
        void onStateChanged(boolean opened);
    }

    protected View contentView;
    /**
     * Any value other than TOP, BOTTOM, LEFT, RIGHT, START or END gives a zero offset, no
     * tap-outside area and no edge anchoring.
     */
    protected int slidingSide = Gravity.RIGHT;
    protected Scroller scroller;
    protected boolean isOpen = false;
    /**
     * Lets computeScroll hide the view once an animated close finishes; cleared only there.
     */
    protected boolean scrollingOut = false;
    /**
     * Set when content is attached; the next onMeasure clears it and reapplies the state once
     * sizes exist.
     */
    protected boolean needsStateSync = true;
    protected float widthRatio = 0.5f;
    protected float heightRatio = 1.0f;
    /**
     * Pixel floors for the content size; filled from the content's own minimums on API 16 and
     * above while both are still 0.
     */
    protected int minHeight = 0;
    protected int minWidth = 0;
    /**
     * Kept aside because setOnTouchListener is overridden, which keeps the built-in close-on-tap
     * listener installed.
     */
    protected OnTouchListener touchListener;
    /**
     * Copy-on-write, so a listener may add listeners during onStateChanged without breaking the
     * loop in setOpened.
     */
    protected CopyOnWriteArrayList<OnStateChangeListener> listeners = new CopyOnWriteArrayList<OnStateChangeListener>();

    public SlidingBaseView(Context ctx) {
        this(ctx, null);
    }

    public SlidingBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, null);
        setWillNotDraw(false);

        // Closes the view when the area outside the content is tapped
        super.setOnTouchListener(new OnTouchListener() {

            boolean pressed = false;

            // True for touches outside the content. For example, with width 1000 and widthRatio
            // 0.5, a LEFT panel covers x 0 to 500, so x > 500 counts; a RIGHT panel covers 500 to
            // 1000, so x < 500 counts.
            boolean isInSlideArea(MotionEvent event) {
                switch (slidingSide) {
                    case Gravity.START:
                    case Gravity.LEFT:
                        return event.getX() > getMeasuredWidth() * widthRatio;
                    case Gravity.TOP:
                        return event.getY() > getMeasuredHeight() * heightRatio;
                    case Gravity.END:
                    case Gravity.RIGHT:
                        return event.getX() < getMeasuredWidth() - getMeasuredWidth() * widthRatio;
                    case Gravity.BOTTOM:
                        return event.getY() < getMeasuredHeight() - getMeasuredHeight() * heightRatio;
                }
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Consuming DOWN is what lets UP reach this listener. The press counts
                        // only when open and outside the content.
                        if (isInSlideArea(event) && isOpen) {
                            pressed = true;
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isInSlideArea(event) && isOpen && pressed) {
                            pressed = false;
                            SlidingBaseView.this.close();
                            return true;
                        }
                        break;
                }

                if (touchListener != null && touchListener.onTouch(v, event)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces the scroller outright; a scroll running on the old one is abandoned.
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller = new Scroller(getContext(), interpolator);
    }

    public void setContentView(View contentView) {
        if (this.contentView != null) {
            super.removeView(this.contentView);
        }
        this.contentView = contentView;
        super.addView(contentView);
        needsStateSync = true;
        if (minWidth == minHeight && minWidth == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setContentViewMinimumHeight(this.contentView.getMinimumHeight());
            setContentViewMinimumWidth(this.contentView.getMinimumWidth());
        }
        requestLayout();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Sets the ratio of the parent's size which will be used by the view's
     * content
     *
     * @param widthRatio  ratio to apply in width
     * @param heightRatio ratio to apply in height
     */
    public void setSizeRatio(float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        requestLayout();
    }

    public void setSlidingSide(int side) {
        slidingSide = side;
        setOpened(false, false, false);

        requestLayout();
    }

    public void setOpened(boolean open, boolean animate, boolean force) {
        // The force flag reruns everything with an unchanged state; onMeasure relies on this to
        // reapply the offset.
        if (open != isOpen || force) {
            isOpen = open;
            if (animate) {
                // Uses super.setVisibility, because the override refuses to show a closed, hidden
                // view; when closing, computeScroll hides it after the slide.
                super.setVisibility(View.VISIBLE);
                startScrollTo(getOffsetPair());
            } else {
                applyOffset(getOffsetPair());
                super.setVisibility(open ? View.VISIBLE : View.GONE);
            }
            // Clickable while open, so touches on the panel are consumed instead of reaching views
            // below.
            setClickable(isOpen);
            if (listeners != null) {
                for (OnStateChangeListener listener : listeners) {
                    listener.onStateChanged(isOpen);
                }
            }
            // On API 18 and above, no new layout is requested while one is already in progress;
            // below that, a layout is always requested.
            if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && isInLayout()) == false) {
                requestLayout();
            }
        }
    }

    public void setOpened(boolean open, boolean animate) {
        setOpened(open, animate, false);
    }

    public void setState(boolean state) {
        setOpened(state, true, false);
    }

    @Override
    public boolean isShown() {
        return super.isShown() && isOpen;
    }

    public void close() {
        setState(false);
    }

    public void open() {
        setState(true);
    }

    /**
     * A closed panel is pushed fully past its edge. Positive scrollX moves children left, so a 540
     * px LEFT panel scrolls to x 540 and a RIGHT one to x -540; TOP and BOTTOM work the same
     * vertically. An open panel is always at (0, 0). Needs contentView to be set.
     */
    protected Pair<Integer, Integer> getOffsetPair() {
        int xOffset = 0;
        int yOffset = 0;

        if (isOpen == false) {
            switch (slidingSide) {
                case Gravity.START:
                case Gravity.LEFT:
                    xOffset = contentView.getMeasuredWidth();
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    xOffset = -contentView.getMeasuredWidth();
                    break;
                case Gravity.TOP:
                    yOffset = contentView.getMeasuredHeight();
                    break;
                case Gravity.BOTTOM:
                    yOffset = -contentView.getMeasuredHeight();
                    break;
            }
        }

        return new Pair<Integer, Integer>(xOffset, yOffset);
    }

    protected void applyOffset(Pair<Integer, Integer> p) {
        scrollTo(p.first.intValue(), p.second.intValue());
        invalidate();
    }

    /**
     * Stops any running scroll and starts a 250 ms scroll from the current position, so reversing
     * mid-slide continues from where the content is.
     */
    protected void startScrollTo(Pair<Integer, Integer> p) {
        scrollingOut = true;
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), p.first.intValue() - getScrollX(), p.second.intValue() - getScrollY(), 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While running, each frame scrolls and schedules the next one. After a finished close,
        // the view is hidden through super and a layout is requested.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (scrollingOut && !isOpen && getVisibility() == VISIBLE) {
            super.setVisibility(View.GONE);
            scrollingOut = false;
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Blocks outside callers from showing a hidden, closed panel; opening goes through
        // setOpened.
        if (getVisibility() == GONE && visibility != GONE && isOpen == false) {
            return;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 1080 × 1920 parent with ratios 0.5 and 1 and no padding gives content of
        // 540 × 1920, unless a minimum is larger. The content keeps the parent's measure modes.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Apply the ratio on content view
        int desiredContentWidth = Math.max((int) (parentWidth * widthRatio) - getPaddingLeft() - getPaddingRight(), minWidth);
        int desiredContentHeight = Math.max((int) (parentHeight * heightRatio) - getPaddingTop() - getPaddingBottom(), minHeight);

        contentView.measure(MeasureSpec.makeMeasureSpec(desiredContentWidth, parentWidthMode), MeasureSpec.makeMeasureSpec(desiredContentHeight, parentHeightMode));

        // Runs after measuring the content, so getOffsetPair reads fresh sizes; the forced call
        // also notifies listeners.
        if (needsStateSync) {
            needsStateSync = false;
            setOpened(isOpen, false, true);
        }

        // Wrap the content view if wrap_content is set
        int newWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT ? (contentView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight()) : parentWidth;
        // With wrap_content, this view takes the content size plus padding, otherwise the parent's
        // size. View's default measuring adopts the AT_MOST size passed below.
        int newHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT ? (contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) : parentHeight;

        // And set the real measure for the parent
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentView != null) {
            // Recomputes the size from the final bounds and reapplies the offset, so a closed
            // panel stays off screen after any layout.
            int desiredContentWidth = Math.max((int) ((r - l) * widthRatio) - getPaddingLeft() - getPaddingRight(), minWidth);
            int desiredContentHeight = Math.max((int) ((b - t) * heightRatio) - getPaddingTop() - getPaddingBottom(), minHeight);

            applyOffset(getOffsetPair());

            int leftMargin = 0;
            int topMargin = 0;
            switch (slidingSide) {
                case Gravity.START:
                case Gravity.LEFT:
                    break;
                case Gravity.TOP:
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    // For example, 1080 wide with 540 px content gives leftMargin 540, so with no
                    // padding the content spans 540 to 1080. BOTTOM uses topMargin the same way.
                    leftMargin = getMeasuredWidth() - desiredContentWidth;
                    break;
                case Gravity.BOTTOM:
                    topMargin = getMeasuredHeight() - desiredContentHeight;
                    break;
            }
            contentView.layout(getPaddingLeft() + leftMargin, getPaddingTop() + topMargin, desiredContentWidth + leftMargin, desiredContentHeight + topMargin);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Only one child is allowed: the first addView becomes setContentView, and a second one
     * throws.
     */
    @Override
    @Deprecated
    public void addView(View child) {
        if (contentView != null) {
            throw new UnsupportedOperationException("This view already have a bound child");
        }
        setContentView(child);
    }

    @Override
    @Deprecated
    public void removeView(View view) {
        if (view != contentView) {
            throw new UnsupportedOperationException("No child bound");
        }
        super.removeView(contentView);
        contentView = null;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    public int getContentViewMinimumWidth() {
        return minWidth;
    }

    public void setContentViewMinimumWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getContentViewMinimumHeight() {
        return minHeight;
    }

    public void setContentViewMinimumHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Null is ignored; a listener added twice is notified twice.
     */
    public void addListener(OnStateChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private Paint paint = new Paint() {
        {
            setColor(0xFFFF0000);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
