package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the SlidingTabLayout of the Android samples (com.android.view, not served): a row
 * of tabs, one a page of a ViewPager with the page's title, that selects the page when tapped and
 * draws an indicator under the selected tab and dividers between the tabs, in the colours the
 * colorizer gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the tabs. Callers give them under the readable names or under the
     * short names of the obfuscated build (a: indicator and text, b: dividers); each readable one
     * falls back on its short one.
     */
    public interface TabColorizer {

        default int getIndicatorColor(int position) {
            return a(position);
        }

        default int getDividerColor(int position) {
            return b(position);
        }

        default int getTextColor() {
            return a();
        }

        /** The colour of the thin line under the whole row of tabs. */
        default int getBottomBorderColor() {
            return Color.TRANSPARENT;
        }

        default int a(int position) {
            return Color.WHITE;
        }

        default int a() {
            return Color.WHITE;
        }

        default int b(int position) {
            return Color.GRAY;
        }

        default int b() {
            return Color.GRAY;
        }
    }

    private final TabStrip strip;
    private ViewPager viewPager;
    private TabColorizer colorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(colorizer.getTextColor());
        }
        strip.invalidate();
    }

    /**
     * Makes the tabs of the pages of the pager and follows its page changes.
     */
    public void setViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;
        strip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (colorizer != null) {
                tab.setTextColor(colorizer.getTextColor());
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                strip.onPageScrolled(position, positionOffset);
            }
        });
        strip.onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            int height = getHeight();
            float thickness = 3 * getResources().getDisplayMetrics().density;
            View selected = getChildAt(Math.min(position, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (offset > 0 && position < count - 1) {
                View next = getChildAt(position + 1);
                left = left + offset * (next.getLeft() - left);
                right = right + offset * (next.getRight() - right);
            }
            if (colorizer != null) {
                paint.setColor(colorizer.getBottomBorderColor());
                canvas.drawRect(0, height - thickness / 3f, getWidth(), height, paint);
            }
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
            canvas.drawRect(left, height - thickness, right, height, paint);
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer != null ? colorizer.getDividerColor(i) : Color.GRAY);
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + 1, height * 3 / 4f, paint);
            }
        }
    }
}
