/*
 * Holds header views and places each one by its margins, acting on
 * StickyHeaderDecoration.StickyHeaderCallback events. onHeaderPositioned adds a header the first
 * time and otherwise moves it by updating its left and top margins, which onLayout turns into a
 * position inside the padding. onHeadersUpdated drops children missing from the current header
 * list, and onHeadersCleared or detaching from the window empties the container. Only children
 * with MarginLayoutParams are laid out, which the generateLayoutParams overrides and
 * addWithMargins ensure for the views they handle.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StickyHeaderContainer extends ViewGroup implements StickyHeaderDecoration.StickyHeaderCallback {

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Copies only width and height into new MarginLayoutParams; margins start at zero.
        return toMarginLayoutParams(p);
    }

    public StickyHeaderContainer(Context context) {
        super(context);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right and bottom padding are not supported.
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // Skip children that are GONE
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child whose params are not MarginLayoutParams is skipped and not positioned here.
            if (!checkLayoutParams(child.getLayoutParams())) {
                continue;
            }
            final LayoutParams curLp = child.getLayoutParams();
            final MarginLayoutParams mlp = (MarginLayoutParams) curLp;

            // Example: paddingTop 8 and topMargin 120 place the child's top at 128. The child
            // keeps its current measured size, re-applied as exact specs.
            final int top = paddingTop + mlp.topMargin;
            final int left = paddingLeft + mlp.leftMargin;
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            //TODO deal with margin for RTL & measure

            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            child.measure(widthSpec, heightSpec);
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the View default sizing. Children are not measured here, so onLayout relies on the
        // size each child already carries.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected MarginLayoutParams toMarginLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Full width and wrapped height, with only left and top margins, matching how setChildMargins
     * writes positions.
     */
    protected LayoutParams createMarginLayoutParams(int left, int top) {
        MarginLayoutParams params = new MarginLayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        params.setMargins(left, top, 0, 0);

        return params;
    }

    @Override
    public void onHeadersCleared() {
        // Removes without requesting a layout pass.
        removeAllViewsInLayout();
    }

    @Override
    public void onHeaderPositioned(View header, int left, int top) {
        // A header with no parent is added, and one already in this container is only re-margined.
        // A header owned by another parent is ignored.
        if (header != null && header.getParent() == null) {
            addWithMargins(header, left, top);
        } else if (header != null && getChildIndex(header) >= 0) {
            setChildMargins(header, left, top, false);
        }
    }

    @Override
    public void onHeadersUpdated(List<View> headers) {
        //Removing headers that are no longer displayed, from the end so indexes stay valid
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; --i) {
            final View child = getChildAt(i);

            // contains uses equals on the given list, so a child is kept while an equal view is
            // still listed.
            if (child != null && !headers.contains(child)) {
                removeViewAt(i);
            }
        }
    }

    public int getChildIndex(View header) {
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            // Compares by identity; returns -1 when the view is not a child.
            if (getChildAt(i) == header) {
                return i;
            }
        }

        return -1;
    }

    public void addWithMargins(View view, int left, int top) {
        if (!checkLayoutParams(view.getLayoutParams())) {
            view.setLayoutParams(createMarginLayoutParams(left, top));
        }

        // Added with preventRequestLayout true, so the forced setChildMargins call next issues the
        // single layout request.
        addViewInLayout(view, -1, view.getLayoutParams(), true);
        setChildMargins(view, left, top, true);

    }

    public void setChildMargins(View view, int left, int top, boolean force) {
        final MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();

        // Skips requestLayout when the margins are unchanged, e.g. a header reported again at the
        // same left and top, unless force is set.
        if (left != mlp.leftMargin || top != mlp.topMargin || force) {
            mlp.setMargins(left, top, 0, 0);
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //Removing all headers
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ((ViewGroup)child).removeAllViews();
            }
        }
        removeAllViews();

        super.onDetachedFromWindow();
    }
}
