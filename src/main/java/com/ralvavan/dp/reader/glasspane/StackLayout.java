/*
 * A ViewGroup that stacks full-width TOP children down from its top edge and BOTTOM children up
 * from its bottom edge, then gives every CONTENT child the same middle rectangle that is left.
 * onMeasure takes each edge child's height from the available height and measures content children
 * exactly to the rest; onLayout repeats that subtraction to place them. After layout it reports
 * the space used at the top and bottom as insets to registered listeners and calls the
 * onAfterLayout hook. Every child must carry StackLayoutParams, and children added without params
 * get TOP with wrap_content.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StackLayout extends ViewGroup {

    /**
     * Rebuilt on each measure, and again on each layout when onLayout collects CONTENT children.
     */
    private final List<View> contentViews = new ArrayList<View>();
    /**
     * Notified at the end of every layout pass and by subclasses through notifyInsetsChanged.
     */
    private final List<InsetsListener> insetsListeners = new ArrayList<InsetsListener>();
    /**
     * One Rect is reused for every notification and overwritten each time, so a listener that
     * keeps the values must copy them.
     */
    protected final Rect insets = new Rect();



    @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    public StackLayout(Context context) {
        super(context);
    }

    protected void onAfterLayout() {
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        contentViews.clear();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Non-GONE children without params are treated as content here.
            StackLayoutParams layoutParams = (StackLayoutParams) child.getLayoutParams();

            if (child.getVisibility() != View.GONE) {
                if (layoutParams != null && layoutParams.side != StackLayoutParams.StackSide.CONTENT) {
                    // Edge children take the full width and at most the height still left.
                    measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                    int childHeight = child.getMeasuredHeight();
                    childHeight = Math.min(childHeight, height);
                    // margin is the part of an edge child that is not taken away from the
                    // remaining area. For example, with 1000 px left, a 100 px child with margin
                    // 10 leaves 910.
                    height -= childHeight - layoutParams.margin;
                }
                else {
                    contentViews.add(child);
                }
            }
        }

        // Content children are measured only when some height is left; otherwise they keep their
        // previous measurement.
        if (contentViews.size() > 0 && height > 0) {
            for (View contentView : contentViews) {
                measureChild(contentView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // Rebuilt here because layout collects CONTENT children again by side, not by the measure
        // pass's rule.
        contentViews.clear();
        int top = t + getPaddingTop();
        int bottom = b - getPaddingBottom();
        int height = bottom - top;
        int left;
        int right;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            left = l;
            right = r;

            StackLayoutParams layoutParams = (StackLayoutParams) child.getLayoutParams();

            int childHeight = child.getMeasuredHeight();
            // Clamped to the remaining height and then reduced by margin, matching the amount
            // onMeasure took away for the same child.
            childHeight = Math.min(childHeight, height);
            childHeight -= layoutParams.margin;

            // Child bounds; top and bottom shrink the remaining content area
            int childTop = 0;
            int childBottom = 0;
            switch (layoutParams.side) {
                case TOP:
                    childTop = top;
                    childBottom = top + childHeight;
                    top += childHeight;
                    height -= childHeight;
                    break;
                case BOTTOM:
                    childTop = bottom - childHeight;
                    childBottom = bottom;
                    bottom -= childHeight;
                    height -= childHeight;
                    break;
                case CONTENT:
                    contentViews.add(child);
                    break;
            }

            if (layoutParams.side != StackLayoutParams.StackSide.CONTENT) {
                // The child's bounds extend margin px below its slot; for a TOP child this
                // overlaps the top of the content area by that much.
                childBottom += layoutParams.margin;
                child.layout(left, childTop, right, childBottom);
            }
        }

        // Every content child gets the same rectangle, and none are laid out when edge children
        // used all the height.
        if (contentViews.size() > 0 && top < bottom) {
            for (View contentView : contentViews) {
                contentView.layout(l, top, r, bottom);
            }
        }

        // Top and bottom insets are the space the edge children used. For example, with t 0 and b
        // 1000, a TOP child that takes 90 px and no BOTTOM child give insets (0, 90, 0, 0).
        notifyInsetsChanged(0, top - t, 0, b - bottom);
        onAfterLayout();
    }

    protected StackLayoutParams createDefaultLayoutParams() {
        return new StackLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, StackLayoutParams.StackSide.TOP);
    }

    /* package */ void addChildView(View child) {
        addView(child);
    }

    public void addInsetsListener(InsetsListener listener) {
        insetsListeners.add(listener);
    }

    public void removeInsetsListener(InsetsListener listener) {
        insetsListeners.remove(listener);
    }

    protected void notifyInsetsChanged(final int left, final int top, final int right, final int bottom) {
        insets.set(left, top, right, bottom);
        for (InsetsListener listener : insetsListeners) {
            listener.onInsetsChanged(insets);
        }
    }

    public interface InsetsListener {
        void onInsetsChanged(Rect insets);
    }

    public static class StackLayoutParams extends ViewGroup.LayoutParams {

        public enum StackSide {
            TOP, BOTTOM, CONTENT
        }

        /**
         * Defaults are TOP with no margin; margin is package-private, so only code in this package
         * can set it.
         */
        StackSide side = StackSide.TOP;
        int margin = 0;

        public StackLayoutParams(int width, int height, StackSide side) {
            super(width, height);
            this.side = side;
        }
    }
}
