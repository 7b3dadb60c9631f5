/*
 * A RelativeLayout that stacks a ViewPager filling it and a bottom-aligned row of dots, both fed
 * from one item list. setItems replaces that list, rebuilds the pages through the inner adapter,
 * rebuilds the dots and restarts the timer, while the page-change listener keeps the selected dot
 * in step with the page. One Runnable re-posts itself on the view's own message queue, so it is
 * cancelled on detach and re-armed on attach and on each setItems.
 */
package com.ralvavan.dp.kioskwidgets.view.pager.parallax;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.view.cellview.CellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.FeaturedImageCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the store's featured items: one cell per item (image with parallax elements, video or
 * web page, by the item's media kind), a row of indicator dots under it, and, when animated, a
 * move to the next page every interval seconds.
 */
public class ParallaxPagerView extends RelativeLayout {

    private final ViewPager pager;
    private final LinearLayout indicators;
    private final Drawable indicatorDrawable;
    private final Drawable placeholder;
    private final boolean animated;
    private final int interval;
    private final List<CellViewItem> items = new ArrayList<>();
    private String uniqueId;

    /**
     * Wraps around: with 3 items on page 2, (2 + 1) % 3 turns to page 0. With one item it only
     * reschedules, and scheduleAutoScroll then posts nothing, so the loop ends.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
            }
            scheduleAutoScroll();
        }
    };

    public ParallaxPagerView(Context context, boolean animated, int interval, Drawable indicatorDrawable, Drawable placeholder) {
        super(context);
        this.animated = animated;
        this.interval = interval;
        this.indicatorDrawable = indicatorDrawable;
        this.placeholder = placeholder;

        pager = new ViewPager(context);
        // A view id lets the framework save and restore the pager's state.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        indicators.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicators, params);

        pager.setAdapter(new CellAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    /**
     * The id of the store element shown, which keeps the current page across rebinds.
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setItems(List<CellViewItem> cellItems) {
        items.clear();
        if (cellItems != null) {
            items.addAll(cellItems);
        }
        // Every page is rebuilt here, since the adapter reports each old page as gone.
        pager.getAdapter().notifyDataSetChanged();

        indicators.removeAllViews();
        // A single item or an empty list gets no dots at all.
        if (items.size() > 1) {
            // 8 dp in pixels: at density 2.0 this is 16 px, with 8 px margins at the sides and 16
            // px above and below.
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < items.size(); i++) {
                ImageView dot = new ImageView(getContext());
                if (indicatorDrawable != null) {
                    // Each dot gets its own mutated copy, so the selected state of one dot does
                    // not change the drawable state of the others.
                    dot.setImageDrawable(indicatorDrawable.getConstantState().newDrawable().mutate());
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, size, size / 2, size);
                indicators.addView(dot, params);
            }
        }
        // onPageSelected does not fire when the pager keeps its current index across the new data,
        // so the dots are marked here.
        selectIndicator(pager.getCurrentItem());
        scheduleAutoScroll();
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setSelected(i == position);
        }
    }

    private void scheduleAutoScroll() {
        // Removing first keeps at most one pending tick, whether this is called from setItems,
        // from attach or from the runnable itself.
        removeCallbacks(autoScroll);
        if (animated && interval > 0 && items.size() > 1) {
            // The interval is in seconds: 5 becomes 5000 ms, and the long literal keeps the
            // product from overflowing an int.
            postDelayed(autoScroll, interval * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the posted tick would keep turning pages of a view that is off screen;
        // onAttachedToWindow re-arms it.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @SuppressWarnings("unchecked")
    private CellView createCell(CellViewItem item) {
        CellView cell;
        if (item.getType() == ItemInfo.MediaKind.video) {
            cell = new VideoCellView(getContext(), placeholder);
        } else if (item.getType() == ItemInfo.MediaKind.web) {
            cell = new WebCellView(getContext());
        } else {
            cell = new FeaturedImageCellView(getContext(), placeholder);
        }
        cell.updateItem(item);
        return cell;
    }

    /**
     * Reads the outer items list directly, and uses each cell view as its own page key, which is
     * why isViewFromObject compares identity.
     */
    private class CellAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CellView cell = createCell(items.get(position));
            container.addView(cell);
            return cell;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Answering POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // re-create all cells, so no page keeps a stale item.
            return POSITION_NONE;
        }
    }
}
