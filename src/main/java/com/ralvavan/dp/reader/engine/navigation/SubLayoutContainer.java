/*
 * Lays out a page inside a layout page, as a container nested in an outer touch well. It keeps
 * interactivity on, disables parallax, zeroes the offset and keeps a transparent background. After
 * each layout it reports its view bounds to the parent SubLayoutPagerPage so the scroll bars
 * follow. layoutContent resets scrolling and picks a fitting strategy from the page index.
 * layoutWithin compares the view and page aspect ratios, rounded to two decimals, to choose
 * between plain fitting and fitting with optional horizontal centering.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;

import java.util.List;

/**
 * LayoutContainer interne aux LayoutPages.
 * 
 */
public class SubLayoutContainer extends LayoutContainer {

    private static String TAG = SubLayoutContainer.class.getSimpleName();

    protected DefaultLayoutContainerEventWellListener eventListener;
    /** the container to bind the touch events */
    protected ITouchEventWell touchWell;

    /**
     * Constructeur
     * 
     * @param context le contexte Android
     * @param touchWell le {@link ITouchEventWell}
     */
    public SubLayoutContainer(Context context, ITouchEventWell touchWell) {
        super(context);

        this.touchWell = touchWell;
        this.interactive = true;
        this.eventListener = new DefaultLayoutContainerEventWellListener(this);
        this.offset = 0;
        // On desactive les animations de parallax
        setActivatedParallaxAnimation(false);
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
    }

    @Override
    public LayoutContainerEventWellListener getEventWellListener() {
        return this.eventListener;
    }

    @Override
    protected void onBeforeLayout() {

    }

    @Override
    public void setBackgroundTransparent(boolean pShow) {
        this.contentView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setPage(Page pPage) {
        super.setPage(pPage);
    }

    @Override
    protected void setLayoutContainerBackground(Page pPage) {

    }

    @Override
    public void finishLayout() {
        super.finishLayout();
        // The parent is cast to SubLayoutPagerPage, so this container must only be added to one.
        // When there is no parent, the scroll bar update is skipped.
        if (null != getParent())
            ((SubLayoutPagerPage) getParent()).updateScrollBars(viewBounds);
    }

    @Override
    protected void onLayoutElementsChanged(List<LayoutElement<?>> pLayoutElements) {
        // Element changes that arrive before a page is set are dropped. Otherwise the inherited
        // handling runs, then finishLayout, which also refreshes the parent's scroll bars.
        if (null != page) {
            super.onLayoutElementsChanged(pLayoutElements);
            finishLayout();
        }
    }

    @Override
    public void layoutContent() {
        Constants.Rect localViewBounds = viewBounds;
        // Scrolling is reset to the origin on every layout.
        scrollX = 0;
        scrollY = 0;
        int pageIndex = page.getPageIndex();
        // Index 1 fits without horizontal centering, indices 2 and 4 go straight to the
        // two-argument setLayoutBounds, and every other index goes through layoutWithin with
        // centering on.
        if (pageIndex == 1) {
            layoutWithin(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), localViewBounds, false);
        } else if (pageIndex == 2 || pageIndex == 4) {
            setLayoutBounds(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), localViewBounds);
        } else {
            layoutWithin(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), localViewBounds, true);
        }
        finishLayoutContent();
    }

    public void layoutWithin(Constants.Rect layoutBounds, Constants.Rect viewBounds, boolean hCenter) {
        double bx = layoutBounds.size.width;
        double by = layoutBounds.size.height;
        // Scale is reset to 1 before each fit.
        scale = 1;

        // Both ratios are rounded to two decimals before comparing, so a 1024x768 view (1.33) and
        // a 1000x751 page (1.33) count as equal and fall through to the last branch. A non-single
        // LayoutPage whose view is wider than the page, or a single one whose view is narrower,
        // uses the two-argument setLayoutBounds. Every other case passes hCenter on.
        if (page instanceof LayoutPage && Math.round((viewBounds.size.width / viewBounds.size.height) * 100) / 100f > Math.round((bx / by) * 100) / 100f
            && !((LayoutPage) page).isSinglePage()) {
            setLayoutBounds(layoutBounds, viewBounds);
        } else if (page instanceof LayoutPage && Math.round((viewBounds.size.width / viewBounds.size.height) * 100) / 100f < Math.round((bx / by) * 100) / 100f
            && ((LayoutPage) page).isSinglePage()) {
            setLayoutBounds(layoutBounds, viewBounds);
        } else {
            setLayoutBounds(layoutBounds, viewBounds, hCenter);
        }
    }

    @Override
    public double getMaxScale() {
        // Caps zooming at five times.
        return 5;
    }

    @Override
    protected int getPageOrder(Pager pager, Position offset) {
        // Uses the page's own order index, whatever the pager and offset.
        return page.getOrderIndex();
    }

    @Override
    protected void prepareContent() {

    }

    @Override
    protected void finishContent() {

    }

    public ITouchEventWell getParentEventWell() {
        return touchWell;
    }
}
