/*
 * Builds one tab per adapter page inside a single horizontal strip and keeps that strip in step
 * with the pager. Page-change events from the pager feed the strip's selected position and offset,
 * which drive where the indicator is drawn, and also scroll this view so the selected tab sits
 * near the centre. Tab clicks go the other way and set the pager's current item. setViewPager must
 * be called after the adapter is set, because tabs are only created from the adapter at that
 * moment.
 */
package com.ralvavan.storekit.util.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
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
 * A row of tabs over a {@link ViewPager}: one tab per page, titled by the adapter's page titles.
 * Clicking a tab shows its page; the selected tab is underlined with the colorizer's indicator
 * colour and the tabs are separated by its divider colour. The row scrolls to keep the selected
 * tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the tab at a position.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Any int is a valid colour, -1 included, so hasTabTextColor rather than this value tells
     * whether a colour was chosen.
     */
    private int tabTextColor = -1;
    private boolean hasTabTextColor;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least this view's width, so a few tabs fill the
        // row instead of bunching at the left.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Sets the text colour of the tabs, applied to the tabs made by the next
     * {@link #setViewPager(ViewPager)} and to the current ones.
     */
    public void setCustomTabTextColor(int color) {
        tabTextColor = color;
        hasTabTextColor = true;
        // The cast holds because createTab is the only place that adds children to the strip.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Makes one tab per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops its page changes from still moving these tabs after a
        // new pager is set.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Old tabs are cleared even when the new pager is null, which leaves an empty row.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.onPageScrolled(position, positionOffset);
                // This runs on every scroll frame, so the row follows the swipe continuously.
                scrollToTab(position);
            }

            @Override
            public void onPageSelected(int position) {
                // A zero offset puts the indicator squarely under the newly selected tab.
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position);
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                tabStrip.addView(createTab(adapter.getPageTitle(i), i));
            }
        }
        // Places the indicator under the pager's current page before any page-change event
        // arrives.
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        // Sixteen density-independent pixels converted to pixels, so the padding looks the same on
        // every screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, padding, padding, padding);
        tab.setAllCaps(true);
        tab.setText(title);
        if (hasTabTextColor) {
            tab.setTextColor(tabTextColor);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab in this view. For example, with a width of 400 and a tab at left 500
            // that is 100 wide, the scroll is 500 - (400 - 100) / 2 = 350.
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * The tabs in a row, drawing the indicator under the selected one and the dividers between
     * them.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and without this call the indicator and
            // dividers would never be drawn.
            setWillNotDraw(false);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (colorizer == null || getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            int height = getHeight();
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // While a swipe is under way, the indicator slides between the selected tab and the
            // next one. For example, with an offset of 0.25, left 0 and a next left of 200, the
            // indicator's left edge is 0.25*200 + 0.75*0 = 50.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);

            // The last tab is skipped, so n tabs get n - 1 dividers, each drawn at a tab's right
            // edge.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                // Each divider covers only the middle half of the strip's height, from a quarter
                // down to three quarters.
                canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3f / 4f, paint);
            }
        }
    }
}
