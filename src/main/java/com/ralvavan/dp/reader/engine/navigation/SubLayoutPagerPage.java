/*
 * Wraps a SubLayoutContainer as one page of an inner pager, draws horizontal and vertical scroll
 * bars over it, and maps the page's ordered layout elements onto scroll ranges. The container is
 * created in init and sized in onSizeChanged. After each layout the container calls
 * updateScrollBars, which sizes and places the bars. Once the container is Loaded or Started, it
 * then activates the elements matching the scroll position. The scrolling axis is vertical for a
 * single page and horizontal otherwise, both when ranges are built in onElementGroupsBuilt and
 * when findActiveElement reads the scroll offset.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.ordered.OrderedLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * LayoutPage pour les pages internes aux layoutPages.
 * 
 */
public class SubLayoutPagerPage extends LayoutPagerPage implements ILayoutPager, LayoutContainer.LayoutContainerListener, AFIGenItem {

    private ITouchEventWell touchWell;
    private Drawable.Callback scrollBarCallback;
    private ScrollBarDrawable horizontalScrollBar;
    private ScrollBarDrawable verticalScrollBar;
    /**
     * True until the first non-empty size lays the container out.
     */
    private boolean needsInitialLayout;
    /**
     * Set on each resize so the next updateScrollBars recomputes the bar lengths.
     */
    private boolean sizeChanged;
    /**
     * When false, the bars are neither drawn nor allowed to trigger invalidation.
     */
    private boolean showScrollBar;
    private boolean alwaysShowScrollBar;
    /**
     * Set on detach and cleared on resume or start; while it is set, a non-empty resize lays the
     * container out again.
     */
    private boolean layoutPending;
    /**
     * A reused list that activateElement refills on every call, so callers must not keep it across
     * calls.
     */
    private ArrayList<OrderedLayoutElement> visibleItems;

    /**
     * Constructeur
     * 
     * @param context
     * @param touchWell
     */
    public SubLayoutPagerPage(Context context, ITouchEventWell touchWell) {
        super(context);
        overlayFactory = null;
        needsInitialLayout = true;
        this.sizeChanged = false;
        this.showScrollBar = true;
        this.alwaysShowScrollBar = false;
        this.layoutPending = false;
        this.touchWell = touchWell;
        this.setWillNotDraw(false);

        // Only invalidation is forwarded, and only while the bars are shown; scheduling requests
        // are ignored.
        scrollBarCallback = new Drawable.Callback() {
            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void invalidateDrawable(Drawable who) {
                if (showScrollBar) {
                    invalidate();
                }
            }
        };

        horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
        horizontalScrollBar.shownAtStart(false);
        horizontalScrollBar.setCallback(scrollBarCallback);

        verticalScrollBar = new ScrollBarDrawable(getContext(), true);
        verticalScrollBar.shownAtStart(false);
        verticalScrollBar.setCallback(scrollBarCallback);

        visibleItems = new ArrayList<OrderedLayoutElement>();

        init();
        // Applies the default to both bars; setPage later replaces it with the renderer's setting.
        setAlwaysShowScrollBar(alwaysShowScrollBar);
    }

    @Override
    public void attach(PagerPreloadListener direction) {
        container.attach(direction);
    }

    @Override
    public void resume() {
        layoutPending = false;
        // Resuming re-enables input on the container and drops any pending relayout.
        container.setInputEnabled(true);
    }

    @Override
    public void updateModel(Object model) {
        this.setPage((Page) model);
    }

    @Override
    public void init() {
        // The container receives touches through the outer touch well and reports layout events
        // back to this page as its listener.
        container = new SubLayoutContainer(getContext(), touchWell);
        container.setListener(this);
        addView(container);
    }

    @Override
    public void setPage(Page page) {
        super.setPage(page);

        setAlwaysShowScrollBar(page.getRenderer().isScrollBarAlwaysShown());
    }

    @Override
    public void onElementGroupsBuilt() {
        // For a single page the axis is the view height, and the scrollable length is the
        // container's extra height; otherwise both use widths. For example, a 1000-pixel view over
        // a 3000-pixel container gives scrollingAxisSize 2000.
        int viewHorizontalSize = getMeasuredHeight();
        int scrollingAxisSize = (int) container.getBounds().size.height - viewHorizontalSize;
        if (!((LayoutPage) this.page).isSinglePage()) {
            viewHorizontalSize = getMeasuredWidth();
            scrollingAxisSize = (int) container.getBounds().size.width - viewHorizontalSize;
        }

        // This is the full content length over the scrollable length, for example 3000 / 2000 =
        // 1.5. The edge checks below use it to turn scroll-space positions back into content
        // units.
        double pageScalePriorToLayout = (((LayoutPage) this.page).isSinglePage() ? container.getBounds().size.height : container.getBounds().size.width) / scrollingAxisSize;
        // Compute element positions along the scrolling axis as pairs of
        // integers : start and end position.
        for (Enumeration<String> it = elementGroups.keys(); it.hasMoreElements();) {
            String key = it.nextElement();
            ArrayList<OrderedLayoutElement> elements = elementGroups.get(key);
            for (OrderedLayoutElement element : elements) {
                if (((LayoutPage) this.page).isSinglePage()) {
                    // Each element's content offset becomes its order key, and its start and end
                    // are scaled into scroll space. For example, an element at y 1500 and 300
                    // tall, in the 3000/2000 case, gets start 1000 and end 1200.
                    element.setOrderPosition((int) element.getBounds().origin.y);
                    element.setStartPosition((int) (element.getBounds().origin.y / container.getBounds().size.height * scrollingAxisSize));
                    element.setEndPosition((int) ((element.getBounds().origin.y + element.getBounds().size.height) / (container.getBounds().size.height) * scrollingAxisSize));
                } else {
                    element.setOrderPosition((int) element.getBounds().origin.x);
                    element.setStartPosition((int) (element.getBounds().origin.x / container.getBounds().size.width * scrollingAxisSize));
                    element.setEndPosition((int) ((element.getBounds().origin.x + element.getBounds().size.width) / (container.getBounds().size.width) * scrollingAxisSize));
                }
            }
            // Sort elements by position, top to bottom or left to right
            Collections.sort(elements);
            // Adjust start/end position to avoid gaps
            for (int i = 0; i + 1 < elements.size(); ++i) {
                // A group with a single element skips this loop and keeps its scaled range
                // unchanged.
                OrderedLayoutElement e1 = elements.get(i);
                OrderedLayoutElement e2 = elements.get(i + 1);
                // if first element starts at the top of page, extend results box
                // to page top.
                if (i == 0 && e1.getStartPosition() * pageScalePriorToLayout < viewHorizontalSize) {
                    e1.setStartPosition(0);
                }
                // if end of e1 and start of e2 are too close/overlap, adjust
                // bounds by setting both to their middle.
                if ((e1.getEndPosition() + viewHorizontalSize) > e2.getStartPosition()) {
                    float separation = (e1.getEndPosition() + e2.getStartPosition()) / 2.0f;
                    e1.setEndPosition((int) (separation + 0.5f));
                    e2.setStartPosition((int) (separation + 0.5f));
                }
                // if last element ends at the bottom of page, extend results
                // box to page bottom
                if (i + 2 == elements.size() && scrollingAxisSize - e2.getEndPosition() * pageScalePriorToLayout < viewHorizontalSize) {
                    // This runs only on the last pair, so only the final element is stretched to
                    // the full scrollable length.
                    e2.setEndPosition(scrollingAxisSize);
                }
            }
        }
    }

    @Override
    protected OrderedLayoutElement findActiveElement(String groupId) {
        // current scroll position along the scrolling axis
        int scrollingAxisPosition = (int) -container.getBounds().origin.y;
        if (!((LayoutPage) this.page).isSinglePage()) {
            scrollingAxisPosition = (int) -container.getBounds().origin.x;
        }
        // The container origin goes negative as content scrolls, so its negation is the scroll
        // offset. Dividing by the container scale brings it back to the units the ranges were
        // built in.
        double scaledPosition = (double) scrollingAxisPosition / container.getScale();
        OrderedLayoutElement result = null;
        ArrayList<OrderedLayoutElement> elts = activateElement(groupId);
        // A group with exactly one bounded element returns it whatever the position. Otherwise the
        // first element whose range contains the offset wins, and null is returned when none does,
        // including when no element has bounds.
        if (elts.size() == 1) {
            result = elts.get(0);
        }
        else {
            for (int i = 0; result == null && i < elts.size(); ++i) {
                if (elts.get(i).getStartPosition() <= scaledPosition && elts.get(i).getEndPosition() >= scaledPosition) {
                    result = elts.get(i);
                }
            }
        }
        return result;
    }

    private ArrayList<OrderedLayoutElement> activateElement(String groupId) {
        // Clears the shared visibleItems and refills it with only the group's elements that have
        // bounds.
        ArrayList<OrderedLayoutElement> elts = elementGroups.get(groupId);
        visibleItems.clear();
        for (OrderedLayoutElement elt : elts) {
            if (elt.hasBounds()) {
                visibleItems.add(elt);
            }
        }
        return visibleItems;
    }

    private void updateScrollBarSizes(Constants.Rect pLayoutBounds) {
        // Returns early for an empty or negative layout, so the ratios below never divide by zero.
        if (!(pLayoutBounds.size.width > 0 && pLayoutBounds.size.height > 0)) {
            return;
        }

        if (horizontalScrollBar != null) {
            // The bar length is the visible fraction times the view length. For example, a
            // 1000-pixel view over 4000 of content gives 0.25 * 1000 = 250.
            double ratio = (getWidth() * 1f) / (pLayoutBounds.size.width);
            int size = (int) (ratio * getWidth() + 0.5);
            horizontalScrollBar.setSize(size);
        }
        if (verticalScrollBar != null) {
            double ratio = (getHeight() * 1f) / (pLayoutBounds.size.height);
            int size = (int) (ratio * getHeight() + 0.5);
            verticalScrollBar.setSize(size);
        }
    }

    public void setShowScrollBar(boolean enable) {
        this.showScrollBar = enable;
    }

    public void setAlwaysShowScrollBar(boolean enable) {
        this.alwaysShowScrollBar = enable;
        horizontalScrollBar.setAlwaysVisible(enable);
        verticalScrollBar.setAlwaysVisible(enable);
    }

    @Override
    public ComponentStateType getComponentStateType() {
        return this.container.getComponentStateType();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bars are bounded by the new size, and sizeChanged makes the next updateScrollBars
        // recompute their lengths.
        horizontalScrollBar.setMaxRight(getWidth());
        horizontalScrollBar.setMaxBottom(getHeight());
        verticalScrollBar.setMaxRight(getWidth());
        verticalScrollBar.setMaxBottom(getHeight());
        this.sizeChanged = true;
        container.setParentBounds(new Constants.Rect(0, 0, w, h));

        // Lays out only for a non-zero size, and only the first time or after a detach. The
        // container is sized to the view, and the layout request and making it visible are posted
        // to run after this callback returns.
        if (w != 0 && h != 0 && (needsInitialLayout || layoutPending)) {
            // layout container
            needsInitialLayout = false;
            container.setBounds(new Constants.Rect(0, 0, w, h));
            container.setBackgroundTransparent(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    container.requestLayout();
                    container.setVisibility(VISIBLE);
                }
            });
        }
    }

    public void updateScrollBars(Constants.Rect pLayoutBounds) {
        // calcul sizes of scroll bars
        if (!horizontalScrollBar.isSizeReady() || this.sizeChanged) {
            updateScrollBarSizes(pLayoutBounds);
            this.sizeChanged = false;
        }
        // scroll bar's appearance
        int scrollBarSize;
        // A bar shorter than the view means the content overflows on that axis. Its value is the
        // scroll offset over the scrollable length: origin.x -1500 with 4000 of content in a 1000
        // view gives 1500 / 3000 = 0.5. Otherwise the bar is hidden.
        if (horizontalScrollBar.getSize() < getWidth()) {
            scrollBarSize = (int) (pLayoutBounds.size.width - getWidth());
            horizontalScrollBar.setCurrentValue((float) (-pLayoutBounds.origin.x * 1f) / scrollBarSize, true);
        } else {
            horizontalScrollBar.hide();
        }
        if (verticalScrollBar.getSize() < getHeight()) {
            scrollBarSize = (int) (pLayoutBounds.size.height - getHeight());
            verticalScrollBar.setCurrentValue((float) (-pLayoutBounds.origin.y * 1f) / scrollBarSize, true);
        } else {
            verticalScrollBar.hide();
        }

        // Once the bars are updated, the active elements are refreshed.
        refreshIfLoaded();
    }

    protected void refreshIfLoaded() {
        // Acts only once the container is Loaded or Started. Element groups are built lazily here,
        // and nothing is activated while there are no layout elements or no groups.
        if (container.getComponentStateType() == ComponentStateType.Loaded || container.getComponentStateType() == ComponentStateType.Started) {
            if (elementGroups == null) {
                buildElementGroups();
            }
            if (getLayoutContainer().getLayoutElements().isEmpty() || elementGroups == null) {
                return;
            }
            else {
                activateElements();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring around the content keeps canvas changes made during super.draw from
        // reaching the bars. The bars are drawn last so they sit on top.
        if (showScrollBar) {
            canvas.save();
            super.draw(canvas);
            canvas.restore();
            drawScrollBars(canvas);
        }
        else {
            super.draw(canvas);
        }
    }

    protected void drawScrollBars(Canvas canvas) {
        verticalScrollBar.draw(canvas);
        horizontalScrollBar.draw(canvas);
    }

    @Override
    public void onPagerScroll(Pager pager, int position, int offset, int scrollOffset, int preserveX, int preserveY, int width, int height) {
        super.onPagerScroll(pager, position, offset, scrollOffset, preserveX, preserveY, width, height);
    }

    @Override
    public void setFactorScale(double value) {
        // Layout is unlocked and the container started only for the scale change. The finally
        // block locks and stops it again even if scaling throws.
        try {
            container.setLayoutLocked(false);
            container.start();

            super.setFactorScale(value);
        }
        finally {
            container.setLayoutLocked(true);
            container.stop();
        }
    }

    @Override
    public void detach(PagerPreloadListener direction) {
        super.detach(direction);
        // The next non-zero resize must lay the container out again.
        layoutPending = true;
    }

    @Override
    public void start() {
        super.start();
        layoutPending = false;
    }

    /**
     * The container holds the scroll permit; this getter and the setter below only forward to it.
     */
    public LayoutContainer.OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return container.getOnLayoutContainerScrollPermit();
    }

    public void setOnLayoutContainerScrollPermit(LayoutContainer.OnLayoutContainerScrollPermit onLayoutContainerScrollDimissGesture) {
        container.setOnLayoutContainerScrollPermit(onLayoutContainerScrollDimissGesture);
    }

}
