/*
 * Hosts a horizontal or vertical row of pages built by an adapter, keeping at most three live page
 * views (the current page and its direct neighbours) and an empty placeholder View in every other
 * child slot. Each child's index equals its page index. setAdapter creates the placeholders, and
 * populatePages swaps real views in and out, recycling stopped ones through recycledViews.
 * Screen-change callbacks then drive each live page through state-checked calls on ILayoutPager
 * (attach, resume, detach, load, unload, start, pause, stop), using a direction derived from
 * scrollDirection. Scroll events move a drawn scroll bar and are forwarded to scroll listeners and
 * the three live pages; page changes notify page listeners.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.EdgeBounceEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWellFactory;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager implementation for the PageReader.
 */
@SuppressLint("ViewConstructor")
public class Pager extends PagerLayout implements ILayoutPager.LayoutPagerLoadListener, PagerLayout.OnScrollListener {

    private static String TAG = "Pager";

    /**
     * Drawn over the pages in draw(), sized in updateScrollBar and positioned by updateScrollBarTo
     * and onLayoutScrolled.
     */
    private ScrollBarDrawable scrollBar;
    /**
     * Only invalidateDrawable does anything, so every scroll bar change repaints the whole pager.
     */
    private Drawable.Callback drawableCallback;
    /**
     * Used by setAdapter to post the first screen-change callbacks instead of running them inline.
     */
    protected Handler handler;

    /**
     * Built by the factory for a navigation mode, replaced in setSwitchPageEventType and wrapped
     * in setElasticMode.
     */
    protected PagerLayoutEventWell eventWell;

    /**
     * Bool pour forcer la direction de l'ecouteur de la scrolleview
     */
    protected boolean forceSnapEndDirection;

    /**
     * When false, resumeCurrentPage does nothing, so the current page is never started by the
     * screen-change paths.
     */
    private boolean autoLoadEnabled = true;

    /**
     * The value -1 means there is no pending target. onScreenChanging pauses the three pages only
     * while it is -1 and then always resets it to -1. onLoaded acts only when it holds a page
     * index.
     */
    private int nextScreenIndex = -1;

    private boolean forceClearEventWell = false;

    /**
     * Gates activatePage in onScreenChanging and activateCurrentPage in onScreenChanged.
     */
    private boolean selectionEnabled = true;

    /**
     * Live page views, each cast to ILayoutPager. After populatePages they cover at most the pages
     * currentPage-1 to currentPage+1, which is the range findPager and isPageMissing search.
     */
    protected List<View> currentViews;
    /**
     * Stopped views that are no longer children; populatePages hands the first one to the adapter
     * as convertView.
     */
    protected List<View> recycledViews;
    /**
     * Scratch list, filled and drained inside populatePages only.
     */
    protected List<View> pendingViews;
    /**
     * Also serves as the lock object for iterating scrollListeners in onLayoutScrolled.
     */
    protected List<PagerEventListener> pageListeners;
    protected List<OnPagerScrollListener> scrollListeners;

    /**
     * Stays -1 until populatePages runs; setAdapter resets it to -1.
     */
    protected int currentPage = -1;
    /**
     * Set by updateScrollDirection and read by computeDirection and onScreenChanged to order
     * neighbour attachment.
     */
    protected PagerPreloadListener scrollDirection = PagerPreloadListener.NONE;

    private PagerType pagerType = PagerType.Default;

    protected boolean clipEnabled = true;
    /**
     * updateScrollBar sets this to false when there are one or fewer pages, and only
     * setScrollBarEnabled turns it back on.
     */
    protected boolean scrollBarEnabled = true;

    /**
     * Zoom factor passed to pages created later in populatePages and to the live pages in
     * setFactorScale; isScrollAllowed also reads it.
     */
    protected double factorScale = 1;

    /**
     * Creates the handler and the empty view and listener lists, then lets init build the event
     * well and the scroll bar.
     */
    public Pager(Context context, AVEDocument.NavigationModeType navigationModeType) {
        super(context);
        handler = SafeHandler.getInstance().createHandler();
        currentViews = new ArrayList<View>();
        recycledViews = new ArrayList<View>();
        pendingViews = new ArrayList<View>();
        pageListeners = new ArrayList<PagerEventListener>();
        scrollListeners = new ArrayList<OnPagerScrollListener>();
        init(navigationModeType);
    }

    /**
     * Init method call by the constructor
     *
     * @param type NavigationModeType of the eventWell
     */
    public void init(AVEDocument.NavigationModeType type) {
        setFadingEdgeLength(0);
        // Registers the pager itself, so its own onLayoutScrolled receives scroll positions.
        setOnScrollListener(this);
        eventWell = PagerLayoutEventWellFactory.create(this, type);

        drawableCallback = new Drawable.Callback() {

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {

            }

            @Override
            public void invalidateDrawable(Drawable who) {
                // Redraws the pager so that draw() paints the scroll bar in its new state.
                Pager.this.invalidate();
            }
        };

        scrollBar = new ScrollBarDrawable(getContext(), false);
        scrollBar.shownAtStart(true);
        // Without this callback, invalidations from the drawable would not reach the pager.
        scrollBar.setCallback(drawableCallback);
    }

    /**
     * Change the navigation type of this pager
     *
     * @param switchPageEventType navigationType
     */
    public void setSwitchPageEventType(AVEDocument.NavigationModeType switchPageEventType) {
        // The old container is taken out of the pager before the new event well is created.
        removeView(eventWell.getContainerView());
        PagerLayoutEventWell eventWell = PagerLayoutEventWellFactory.create(this, switchPageEventType);
        // The shared EventWellLayout is told about the swap while this.eventWell still refers to
        // the old well, so the field is updated only afterwards.
        EventWellLayout.getInstance(getContext()).replaceEventWell(this.eventWell, eventWell);
        this.eventWell = eventWell;
        // The new container becomes the first child and fills the pager.
        addView(this.eventWell.getContainerView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Wraps the current event well in an EdgeBounceEventWell, passing true for the once-only mode.
     * Other modes leave the well unchanged, and each call wraps again, so two calls nest two
     * wrappers. getContainerView is not re-added here.
     */
    public void setElasticMode(ElasticEventWell.ElasticMode mode) {
        if (mode == ElasticEventWell.ElasticMode.ELLASTIC)
            eventWell = new EdgeBounceEventWell(eventWell);
        if (mode == ElasticEventWell.ElasticMode.ELLASTICONCE)
            eventWell = new EdgeBounceEventWell(eventWell, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroll bar thumb size depends on the pager's width or height, so it is recomputed
        // after every size change.
        updateScrollBar();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setPagerType(PagerType pagerType) {
        this.pagerType = pagerType;
    }

    public PagerType getPagerType() {
        return pagerType;
    }

    public PagerLayoutEventWell getPagerLayoutEventWell() {
        return eventWell;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Keeps the bar's axis in step with the layout orientation.
        scrollBar.setVertical(orientation == LinearLayout.VERTICAL);
        scrollBar.shownAtStart(true);
    }

    public void setScrollBarEnabled(boolean enabled) {
        scrollBarEnabled = enabled;
    }

    /**
     * Sizes the thumb as one page's share of the visible length and moves it to the start. For
     * example, a horizontal pager 1000 px wide with 3 pages gives 333.33, which becomes 333 after
     * adding 0.5 and casting; 4 pages on 1080 px give 270.
     */
    private void updateScrollBar() {
        // Nothing can be measured before layout, and getPageCount needs an adapter.
        if (getWidth() == 0 || adapter == null)
            return;

        // A single page, or none, switches the bar off for good unless setScrollBarEnabled is
        // called again.
        if (getPageCount() <= 1)
            scrollBarEnabled = false;
        if (scrollBarEnabled) {
            scrollBar.setMaxRight(getWidth());
            scrollBar.setMaxBottom(getHeight());
            float sizeInterval;
            if (orientation == LinearLayout.VERTICAL)
                sizeInterval = 1.0f * getHeight() / getPageCount();
            else
                sizeInterval = 1.0f * getWidth() / getPageCount();

            scrollBar.setSize((int) (sizeInterval + 0.5f));
            scrollBar.setCurrentValue(0, true);
        }
    }

    public void refreshCurrentPage() {
        updateScrollBarTo(currentPage);
    }

    /**
     * Moves the scroll bar to the position of the given page index.
     */
    public void updateScrollBarTo(int page) {
        // The value works out to page / (pageCount - 1), because the requested size cancels out.
        // With 5 pages, page 2 gives 2 / 4 = 0.5, and the last page gives 1.
        if (scrollBarEnabled) {
            // Sizes the bar lazily when onSizeChanged has not yet done so.
            if (!scrollBar.isSizeReady())
                updateScrollBar();
            float valuePerInt = 1.0f / ((getPageCount() - 1) * scrollBar.getRequestedSize());
            scrollBar.setCurrentValue(scrollBar.getRequestedSize() * page * valuePerInt, true);
        }
    }

    /**
     * Turns the scroll offset into a 0..1 bar position using the child count. For example,
     * horizontal, width 1000, margin 20 and 4 children give pageSize 1020; l = 2040 gives 2040 /
     * (3 × 1020) ≈ 0.667. The same pageSize is passed to every scroll receiver.
     */
    @Override
    public void onLayoutScrolled(int parentLeft, int parentTop, int l, int t, int width, int height) {
        float position;
        int pageSize;
        if (orientation == LinearLayout.VERTICAL) {
            pageSize = getMeasuredHeight() + getMarginViews();
            position = t * 1f / ((getChildCount() - 1) * pageSize);
        } else {
            pageSize = getMeasuredWidth() + getMarginViews();
            position = l * 1f / ((getChildCount() - 1) * pageSize);
        }

        if (scrollBarEnabled)
            scrollBar.setCurrentValue(position, true);

        // The scroll listeners are walked by index under the pageListeners lock, with the size
        // read once before the loop.
        synchronized (pageListeners) {
            int size = scrollListeners.size();
            for (int i = 0; i < size; i++) {
               OnPagerScrollListener scrollListener = scrollListeners.get(i);
                scrollListener.onPagerScroll(
                    this, parentLeft, parentTop,
                    l, t,
                    width, height,
                    pageSize);
            }
        }

        // Each of the three live pages also gets the raw scroll values, but only if it is present
        // in currentViews.
        final ILayoutPager currentLayoutPager = getCurrentLayoutPager();
        if (currentLayoutPager != null) {
            currentLayoutPager.onPagerScroll(this, parentLeft, parentTop, l, t, width, height, pageSize);
        }

        final ILayoutPager previousLayoutPager = getPreviousLayoutPager();
        if (previousLayoutPager != null) {
            previousLayoutPager.onPagerScroll(this, parentLeft, parentTop, l, t, width, height, pageSize);
        }

        final ILayoutPager nextLayoutPager = getNextLayoutPager();
        if (nextLayoutPager != null) {
            nextLayoutPager.onPagerScroll(this, parentLeft, parentTop, l, t, width, height, pageSize);
        }
    }

    public void setForceSnapEndDirection(boolean forceSnapEndDirection) {
        this.forceSnapEndDirection = forceSnapEndDirection;
    }

    /**
     * Needs an adapter; before setAdapter this dereferences null.
     */
    public int getPageCount() {
        return adapter.getCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return eventWell.getNavigationMode();
    }

    /**
     * Permet de gerer un double clique sur l'eventWell
     *
     * @param doubleClickRunnable Runnable a executer
     */
    public void setActionOnDoubleClick(Runnable doubleClickRunnable) {
        eventWell.setDoubleTapAction(doubleClickRunnable);
    }

    /**
     * Permet de gerer un clique sur l'eventWell
     *
     * @param runnable Runnable a executer
     */
    public void setActionOnClick(Runnable runnable) {
        eventWell.setSingleTapAction(runnable);
    }

    /**
     * Fournit l'adapter defini.<br/>
     * L'adapter fournit alors les différentes pages (vues) à l'aide de sa méthode
     * {@link com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter#getView(int, View, ViewGroup)} <br/>
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(PagerAdapter adapter, boolean scrollTo) {
        // Resets all page state, stopping every live view before dropping it. The recycled views
        // are discarded rather than kept for reuse, and removeAllViews removes every child, the
        // event well container included. One placeholder per adapter item is then added, so child
        // index equals page index.
        super.setAdapter(adapter, scrollTo);
        currentPage = -1;
        for (View view : currentViews) {
            ((ILayoutPager) view).stop();
        }
        currentViews.clear();
        recycledViews.clear();
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = new View(getContext());
            this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        // The callbacks are posted to run after the current message, with a null event well and
        // page 0; onScreenChanged then populates page 0 because currentPage is -1.
        if (scrollTo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onScreenChanging(null, 0);
                    onScreenChanged(null, 0);
                }
            });
        }
    }

    /**
     * Detaches the pages around the current one, rebuilds them, then prepares, activates and resumes them
     * and notifies the page listeners.
     */
    public void refresh() {
        // Detaching must come before recycleAllViews, because recycled pages leave currentViews
        // and findPager can no longer reach them. The current page is detached and prepared with
        // LEFT rather than a computed direction.
        resumeNeighborPage(-1);
        resumePage(findPager(currentPage), PagerPreloadListener.LEFT);
        resumeNeighborPage(1);
        recycleAllViews();
        populatePages(currentPage);
        startNeighborPage(-1);
        preparePage(findPager(currentPage), PagerPreloadListener.LEFT);
        startNeighborPage(1);
        activateCurrentPage();
        resumeCurrentPage();
        notifyPageListeners(null, currentPage);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<OnPagerScrollListener> getScrollListener() {
        return scrollListeners;
    }

    /**
     * The same listener is added at most once.
     */
    public void addPageListener(PagerEventListener listener) {
        synchronized (pageListeners) {
            if (!pageListeners.contains(listener)) {
                pageListeners.add(listener);
            }
        }
    }

    public void removePageListener(PagerEventListener listener) {
        synchronized (pageListeners) {
            pageListeners.remove(listener);
        }
    }

    /**
     * A zero or negative delay moves to the page at once.
     */
    public void goToPage(int position, long delayMillis) {
        if (delayMillis > 0)
            scrollToScreenDelayed(position, delayMillis);
        else
            setCurrentScreen(position);
    }

    /**
     * Without animation, selectPage also rebuilds and restarts the pages around the target.
     */
    public void moveToPage(int position, boolean animated) {
        if (animated)
            smoothScrollToScreen(position);
        else
            selectPage(position);
    }

    /**
     * Acts on the pager nested inside the current screen's page; does nothing when that page or
     * its nested pager is absent.
     */
    public void moveToNestedPage(int position, boolean animated) {
        ILayoutPager layoutPager = findPager(getCurrentScreen());
        if (layoutPager != null) {
            Pager pager = layoutPager.getPager();
            if (pager != null) {
                if (animated) {
                    pager.smoothScrollToScreen(position);
                } else {
                    pager.setCurrentScreen(position);
                }
            }
        }
    }

    /**
     * Simple page changing method. Update the current pages.
     *
     * @see #refresh()
     */
    protected void selectPage(int page) {
        scrollToScreen(page, false);
        // currentPage still holds the old page here, so the old neighbourhood is detached before
        // being recycled.
        resumeAllPages();
        recycleAllViews();
        populatePages(page);
        startAllPages();
        activateCurrentPage();
        resumeCurrentPage();
        // Listeners get currentScreen from PagerLayout, while the other paths pass currentPage.
        notifyPageListeners(null, currentScreen);
    }

    /**
     * Like selectPage, but also scrolls and populates the pager nested in the target page at the
     * given child. The nested pager's pages are not attached here; only this pager's three pages
     * are.
     */
    public void showPageAndChild(int page, int child) {
        if (forceClearEventWell) {
        }
        scrollToScreen(page, false);
        resumeAllPages();
        recycleAllViews();
        populatePages(page);
        ILayoutPager layout = findPager(page);
        // When the target page could not be built, nothing is started, resumed or notified, yet
        // the event well layout below is still refreshed.
        if (layout != null) {
            if (layout.getPager() != null) {
                ILayoutPager currentLayoutPager = findPager(page);
                Pager currentLayoutPager1 = currentLayoutPager.getPager();
                Pager currentSubLayoutPager = currentLayoutPager1;

                currentSubLayoutPager.scrollToScreen(child, false);
                currentSubLayoutPager.resumeAllPages();
                currentSubLayoutPager.populatePages(child);
                startAllPages();
                activateCurrentPage();
            } else {
                startAllPages();
                activateCurrentPage();
            }
            resumeCurrentPage();
            notifyPageListeners(null, currentPage);
        }
        EventWellLayout.getInstance(getContext()).refresh();
    }

    /**
     * Simple page showing method. Update the src page, add a subpage and set the ScrollDirection for the subpage
     *
     * @param page            parent page
     * @param subPage         child page
     * @param scrollDirection the direction that we have to set to the child page.
     */
    public void showPageAndChildWithDirection(int page, int subPage, PagerPreloadListener scrollDirection) {
        // Same flow as showPageAndChild, except the current page is attached with the caller's
        // direction through enterCurrentPage instead of computed directions.
        if (forceClearEventWell) {
        }
        scrollToScreen(page, false);
        resumeAllPages();
        recycleAllViews();
        populatePages(page);
        ILayoutPager layout = findPager(page);
        if (layout != null) {
            if (layout.getPager() != null) {
                ILayoutPager currentLayoutPager = findPager(page);
                Pager currentLayoutPager1 = currentLayoutPager.getPager();

                Pager currentSubLayoutPager = currentLayoutPager1;
                currentSubLayoutPager.scrollToScreen(subPage, false);
                currentSubLayoutPager.resumeAllPages();
                currentSubLayoutPager.populatePages(subPage);
                enterCurrentPage(scrollDirection);
                activateCurrentPage();
            } else {
                enterCurrentPage(scrollDirection);
                activateCurrentPage();
            }
            resumeCurrentPage();
            notifyPageListeners(null, currentPage);
        }
        EventWellLayout.getInstance(getContext()).refresh();
    }

    /**
     * Each live view is stopped, kept for reuse and replaced by a placeholder in its slot. The
     * list is cleared after the loop because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    public void recycleAllViews() {
        for (View view : currentViews) {
            ILayoutPager child = (ILayoutPager) view;
            child.stop();
            recycledViews.add(view);
            replaceWithPlaceholder(view);
        }
        currentViews.clear();
    }

    /**
     * Only scrolls and populates; no page is attached, resumed or started, and no listener is
     * notified.
     */
    public void showFirstPage() {
        scrollToScreen(0, false);
        populatePages(0);
    }

    public void showLastPage() {
        // Uses the child count, which matches the page count only while the children are exactly
        // the page slots.
        scrollToScreen(getChildCount() - 1, false);
        populatePages(getChildCount() - 1);
    }

    public int getNextScreenIndex() {
        return nextScreenIndex;
    }

    public void setForceClearEventWell(boolean forceClearEventWell) {
        this.forceClearEventWell = forceClearEventWell;
    }

    /**
     * currentPage is still the old page, so pausing all three pages acts on the neighbourhood
     * being left. The target page is resumed only when it is Preloaded or Unloaded.
     */
    @Override
    public void onScreenChanging(ITouchEventWell eventWell, int indexPage) {
        super.onScreenChanging(eventWell, indexPage);
        if (nextScreenIndex == -1) {
            stopAllPages();
        }
        if (selectionEnabled) {
            activatePage(findPager(indexPage));
        }
        nextScreenIndex = -1;
    }

    @Override
    public void onScreenChanged(ITouchEventWell eventWell, int indexPage) {
        // The lifecycle work runs only on a real page change; the scroll bar, nested pager, resume
        // and notification steps below run every time.
        if (currentPage != indexPage) {
            if (forceClearEventWell) {
            }
            updateScrollDirection(indexPage);
            // Order matters. The old current page is detached, the window is moved, and then the
            // new current page is attached.
            resumeNeighborPage(0);
            populatePages(indexPage);
            startNeighborPage(0);
            /*
             * The current page has just changed, we can notify the adjacent views
			 */
            if (scrollDirection.equals(PagerPreloadListener.LEFT)
                    || scrollDirection.equals(PagerPreloadListener.TOP)) {
                // Going forward attaches the previous page before the next one; going backward
                // reverses the order.
                startNeighborPage(-1); // previous
                startNeighborPage(1); // next
            } else {
                startNeighborPage(1); // next
                startNeighborPage(-1); // previous
            }
            if (selectionEnabled) {
                activateCurrentPage();
            }
        }
        updateScrollBarTo(indexPage);
        
        // Keeps the scroll bar of a pager nested in the new page in step as well.
        if (findPager(indexPage) != null && findPager(indexPage).getPager() != null) {
            findPager(indexPage).getPager().refreshCurrentPage();
        }
        
        resumeCurrentPage();
        // PagerLayout's own handling runs only after the pages have been updated.
        super.onScreenChanged(eventWell, indexPage);
        notifyPageListeners(eventWell, currentPage);
    }

    protected void notifyPageListeners(ITouchEventWell eventWell, int indexPage) {
        // The lock is held while listeners run. A listener that adds or removes page listeners
        // from inside onPageTouched re-enters the lock on the same thread; the loop runs over a
        // copy, so such changes apply from the next notification.
        synchronized (pageListeners) {
            for (PagerEventListener listener : new ArrayList<PagerEventListener>(pageListeners)) {
                if (Debug.LOGENABLED)
                    Log.i("Debug", "performIsAtArticle " + indexPage);
                listener.onPageTouched(this, indexPage, eventWell);
            }
        }
    }

    /**
     * Compares the target with currentPage before currentPage changes. A higher or equal index is
     * forward: LEFT horizontally or TOP vertically, swapped when reversed. For example, going from
     * 5 to 2 horizontally, not reversed, gives RIGHT; from -1 to 0 gives LEFT. Any other
     * orientation value leaves the field unchanged.
     */
    private void updateScrollDirection(int newIndexPage) {
        if (orientation == LinearLayout.HORIZONTAL) {
            if (!reversed) {
                scrollDirection = PagerPreloadListener.LEFT;
                if (currentPage > newIndexPage)
                    scrollDirection = PagerPreloadListener.RIGHT;
            } else {
                scrollDirection = PagerPreloadListener.RIGHT;
                if (currentPage > newIndexPage)
                    scrollDirection = PagerPreloadListener.LEFT;
            }
        } else if (orientation == LinearLayout.VERTICAL) {
            if (!reversed) {
                scrollDirection = PagerPreloadListener.TOP;
                if (currentPage > newIndexPage)
                    scrollDirection = PagerPreloadListener.BOTTOM;
            } else {
                scrollDirection = PagerPreloadListener.BOTTOM;
                if (currentPage > newIndexPage)
                    scrollDirection = PagerPreloadListener.TOP;
            }
        }
    }

    /**
     * Makes the given page current and keeps only its views and those of its direct neighbours,
     * recycling the others and creating the missing ones through the adapter.
     *
     * @param page number of the desired page
     */
    public void populatePages(int page) {
        // Any exception is printed and swallowed, leaving the lists as far as they had been
        // updated.
        try {
            // Must run before currentPage is overwritten, since it compares against the old value.
            updateScrollDirection(page);

            currentPage = page;
            // The window is clamped to valid pages. With 5 pages, page 0 gives 0..1, page 2 gives
            // 1..3 and page 4 gives 3..4; an empty adapter gives endPage -1, so nothing is built.
            int startPage = Math.max(page - 1, 0);
            int endPage = Math.min(page + 1, adapter.getCount() - 1);
            // put here all the view matching a pager that doesn't fit into the
            // three pages.
            pendingViews.clear();
            // Out-of-window views are collected first and removed in a second loop, since removing
            // from currentViews while iterating it would throw.
            for (View v : currentViews) {
                ILayoutPager layout = (ILayoutPager) v;
                if (layout.getPagerIndex() < startPage || layout.getPagerIndex() > endPage) {
                    pendingViews.add(v);
                }
            }
		/*
		 * Remove the list of views that does not fit in those three pages,
		 * they will be :
		 * 
		 * 1. Pushed to the recycled views list, , and removed from the
		 * current ones 2. Replaced by a simple empty View in the designated
		 * (pager index) slot
		 */
            for (View v : pendingViews) {
                ILayoutPager child = (ILayoutPager) v;
                child.stop();
                recycledViews.add(v);
                currentViews.remove(v);
                replaceWithPlaceholder(v);
            }

            // Only slots without a live view are built, so pages already in the window keep their
            // views and state.
            while (startPage <= endPage) {
			/* Add the desired page only if there is no such page existing */
                if (isPageMissing(startPage)) {
                    View convertView = null;
                /*
				 * Reuse the recycled view if available
				 */
                    if (recycledViews.size() != 0) {
                        // Reuses the oldest recycled view; the adapter may return it or create a
                        // new one.
                        convertView = recycledViews.get(0);
                        recycledViews.remove(convertView);
                    }
                    View view = adapter.getView(startPage, convertView, this);
                    // A null view from the adapter leaves the placeholder in that slot.
                    if (view != null) {
                        ((ILayoutPager) view).setLayoutPagerLoadListener(this);
                        ((ILayoutPager) view).setPagerIndex(startPage);
                        currentViews.add(view);
                        setPageView(startPage, view);
                        // Pages with a layout container get bounds of the pager's full size at
                        // origin 0,0 and the current zoom factor.
                        if (((ILayoutPager) view).getLayoutContainer() != null) {
                            ((ILayoutPager) view).getLayoutContainer().setParentBounds(new Constants.Rect(0.0, 0.0,
                                    getWidth(), getHeight()));
                            ((ILayoutPager) view).setFactorScale(factorScale);
                        }
                    }
                }
                startPage++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the page-index-equals-child-index rule by replacing the child in place. When index
     * equals the child count, nothing is removed and the view is appended.
     */
    public void setPageView(int index, View view) {
        if (getChildAt(index) != null) {
            removeViewAt(index);
        }
        addView(view, index);
    }

    /**
     * Create an empty view and replace the given view inside the hosting view.
     */
    public void replaceWithPlaceholder(View view) {
        // If the view is no longer a child, the index is -1; getChildAt then returns null, and
        // addView with -1 appends the placeholder at the end.
        int index = indexOfChild(view);
        View placeHolder = new View(getContext());
        placeHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        setPageView(index, placeHolder);
    }

    /**
     * Calls load on the current page only if it is Loaded or Started.
     */
    public void startCurrentPage() {
        ILayoutPager page = findPager(currentPage);
        startPage(page);
    }

    /**
     * Calls unload on the current page only if it is Loaded or Started.
     */
    public void stopCurrentPage() {
        ILayoutPager page = findPager(currentPage);
        stopPage(page);
    }

    /**
     * Attaches the current, next and previous pages in that order, each with the direction from
     * computeDirection(true, offset).
     */
    public void startAllPages() {
        startNeighborPage(0);
        startNeighborPage(1);
        startNeighborPage(-1);
    }

    public void enterCurrentPage(PagerPreloadListener scrollDirection) {
        // The current page is attached with the caller's direction; only the neighbours use
        // computed ones.
        enterPage(0, scrollDirection);
        if (scrollDirection.equals(PagerPreloadListener.LEFT) || scrollDirection.equals(PagerPreloadListener.TOP)) {
            startNeighborPage(-1); // previous
            startNeighborPage(1); // next
        } else {
            startNeighborPage(1); // next
            startNeighborPage(-1); // previous
        }
    }

    /**
     * The offset is relative to currentPage; a page outside the window is skipped because
     * findPager returns null.
     */
    public void startNeighborPage(int offset) {
        ILayoutPager page = findPager(currentPage + offset);
        PagerPreloadListener scrollDirection = computeDirection(true, offset);
        preparePage(page, scrollDirection);
    }

    /**
     * @param offset          the next or previous page
     * @param scrollDirection the direction given to the page
     */
    public void enterPage(int offset, PagerPreloadListener scrollDirection) {
        ILayoutPager page = findPager(currentPage + offset);
        preparePage(page, scrollDirection);
    }

    public void activateCurrentPage() {
        ILayoutPager page = findPager(currentPage);
        activatePage(page);
    }

    /**
     * Through destroyPage, this calls start on the current page only when it is Loaded.
     */
    public void resumeCurrentPage() {
        if (autoLoadEnabled) {
            ILayoutPager page = findPager(currentPage);
            destroyPage(page);
        }
    }

    /**
     * Pauses each present page of the three, with no state check.
     */
    public void stopAllPages() {
        stopNeighborPage(0);
        stopNeighborPage(1);
        stopNeighborPage(-1);
    }

    public void stopNeighborPage(int offset) {
        ILayoutPager page = findPager(currentPage + offset);
        suspendPage(page);
    }

    /**
     * Detaches the previous, current and next pages in that order, each with the direction from
     * computeDirection(false, offset).
     */
    public void resumeAllPages() {
        resumeNeighborPage(-1);
        resumeNeighborPage(0);
        resumeNeighborPage(1);
    }

    public void resumeNeighborPage(int offset) {
        ILayoutPager page = findPager(currentPage + offset);
        PagerPreloadListener scrollDirection = computeDirection(false, offset);
        resumePage(page, scrollDirection);
    }

    /**
     * Drops the page from currentViews and stops it, but leaves the view in its slot and does not
     * add it to recycledViews.
     */
    public void recyclePage(int offset) {
        ILayoutPager page = findPager(currentPage + offset);
        removePage(page);
    }

    /**
     * A negative offset returns the previous-side constant and a positive offset the next-side
     * one. Offset 0 returns scrollDirection for preparation and its opposite otherwise. For
     * example, horizontal, not reversed, with LEFT: offset 0 gives LEFT when preparing and RIGHT
     * when detaching, -1 gives RIGHT, and 1 gives LEFT.
     */
    public PagerPreloadListener computeDirection(boolean forPreparation, int offset) {
        PagerPreloadListener previous = PagerPreloadListener.RIGHT;
        PagerPreloadListener next = PagerPreloadListener.RIGHT;
        PagerPreloadListener currentPage = PagerPreloadListener.RIGHT;
        if (!reversed) {
            if (orientation == LinearLayout.HORIZONTAL) {
                previous = PagerPreloadListener.RIGHT;
                next = PagerPreloadListener.LEFT;
                currentPage = this.scrollDirection;
                // A set forceSnapEndDirection is cleared by the first call, whatever the offset,
                // and makes the current page RIGHT horizontally or BOTTOM vertically.
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = false;
                    currentPage = PagerPreloadListener.RIGHT;
                } else {
                    currentPage = this.scrollDirection;
                    if (!forPreparation) {
                        // When detaching, the current page leaves in the direction opposite to the
                        // one it would enter from.
                        if (scrollDirection == PagerPreloadListener.LEFT)
                            currentPage = PagerPreloadListener.RIGHT;
                        else if (scrollDirection == PagerPreloadListener.RIGHT)
                            currentPage = PagerPreloadListener.LEFT;
                    }
                }
            } else {
                previous = PagerPreloadListener.BOTTOM;
                next = PagerPreloadListener.TOP;
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = false;
                    currentPage = PagerPreloadListener.BOTTOM;
                } else {
                    currentPage = this.scrollDirection;
                    if (!forPreparation) {
                        if (scrollDirection == PagerPreloadListener.TOP)
                            currentPage = PagerPreloadListener.BOTTOM;
                        else if (scrollDirection == PagerPreloadListener.BOTTOM)
                            currentPage = PagerPreloadListener.TOP;
                    }
                }
            }
        } else {
            if (orientation == LinearLayout.HORIZONTAL) {
                previous = PagerPreloadListener.LEFT;
                next = PagerPreloadListener.RIGHT;
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = false;
                    currentPage = PagerPreloadListener.RIGHT;
                } else {
                    currentPage = this.scrollDirection;
                    if (!forPreparation) {
                        if (scrollDirection == PagerPreloadListener.RIGHT)
                            currentPage = PagerPreloadListener.LEFT;
                        else if (scrollDirection == PagerPreloadListener.LEFT)
                            currentPage = PagerPreloadListener.RIGHT;
                    }
                }
            } else {
                previous = PagerPreloadListener.TOP;
                next = PagerPreloadListener.BOTTOM;
                currentPage = this.scrollDirection;
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = false;
                    currentPage = PagerPreloadListener.BOTTOM;
                } else {
                    if (!forPreparation) {
                        if (scrollDirection == PagerPreloadListener.BOTTOM)
                            currentPage = PagerPreloadListener.TOP;
                        else if (scrollDirection == PagerPreloadListener.TOP)
                            currentPage = PagerPreloadListener.BOTTOM;
                    }
                }
            }
        }
        if (offset < 0)
            return previous;
        else if (offset > 0)
            return next;
        else
            return currentPage;
    }

    /**
     * A linear scan that stops at the first view with this index; an empty list reports the page
     * as missing.
     */
    private boolean isPageMissing(int indexPage) {
        boolean missing = true;
        int i = 0;
        while (i < currentViews.size() && missing == true) {
            ILayoutPager pager = (ILayoutPager) currentViews.get(i);
            missing = pager.getPagerIndex() != indexPage ? true : false;
            i++;
        }
        return missing;
    }

    /**
     * Returns the first live view with this index, or null for indices outside the window, such as
     * -1 or currentPage+1 on the last page.
     */
    public ILayoutPager findPager(int indexPage) {
        ILayoutPager desiredPager = null;
        int i = 0;
        while (i < currentViews.size() && desiredPager == null) {
            ILayoutPager pager = (ILayoutPager) currentViews.get(i);
            desiredPager = pager.getPagerIndex() == indexPage ? pager : null;
            i++;
        }
        return desiredPager;
    }

    /**
     * Retrieve the layout pager of the current page
     */
    public ILayoutPager getCurrentLayoutPager() {
        return findPager(currentPage);
    }

    /**
     * Retrieve the layout pager of the previous page
     */
    public ILayoutPager getPreviousLayoutPager() {
        return findPager(currentPage - 1);
    }

    /**
     * Retrieve the layout pager of the next page
     */
    public ILayoutPager getNextLayoutPager() {
        return findPager(currentPage + 1);
    }

    /*(non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /*(non-Javadoc)
     * @see android.view.View#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Translating by the scroll offset keeps the bar fixed in the visible area instead of
        // moving with the scrolled content.
        canvas.translate(getScrollX(), getScrollY());
        drawScrollBar(canvas);
        canvas.restore();
    }

    protected void drawScrollBar(Canvas canvas) {
        if (scrollBarEnabled)
            scrollBar.draw(canvas);
    }

    @Override
    public void onLoaded(Object object) {
        // Clears the load listener of the pending page before scrolling to it, so a further load
        // callback from that page does not reach this pager.
        if (nextScreenIndex != -1) {
            findPager(nextScreenIndex).setLayoutPagerLoadListener(null);
            smoothScrollToScreen(nextScreenIndex);
        }
    }

    /**
     * Attaches only from ModelAdded or Destroyed, so repeated calls on an already attached page do
     * nothing.
     */
    public void preparePage(ILayoutPager layoutPager, PagerPreloadListener prev) {
        if (layoutPager != null
                && (layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.ModelAdded || layoutPager
                .getComponentStateType() == ILayoutPager.ComponentStateType.Destroyed)) {
            ILayoutPager pager = layoutPager;
            pager.attach(prev);
        }
    }

    /**
     * Resumes only from Preloaded or Unloaded.
     */
    public void activatePage(ILayoutPager layoutPager) {
        if (layoutPager != null
                && (layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Preloaded || layoutPager
                .getComponentStateType() == ILayoutPager.ComponentStateType.Unloaded)) {
            layoutPager.resume();
        }
    }

    public void suspendPage(ILayoutPager layoutPager) {
        if (layoutPager != null) {
            layoutPager.pause();
        }
    }

    /**
     * Detaches only from Loaded or Started.
     */
    public void resumePage(ILayoutPager layoutPager, PagerPreloadListener direction) {
        if (layoutPager != null
                && (layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded || layoutPager
                .getComponentStateType() == ILayoutPager.ComponentStateType.Started)) {
            layoutPager.detach(direction);
        }
    }

    public void removePage(ILayoutPager layoutPager) {
        if (layoutPager != null) {
            currentViews.remove(layoutPager);
            layoutPager.stop();
        }
    }

    /**
     * Calls load only from Loaded or Started.
     */
    public void startPage(ILayoutPager layoutPager) {
        if (layoutPager != null
                && (layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded || layoutPager
                .getComponentStateType() == ILayoutPager.ComponentStateType.Started)) {
            layoutPager.load();
        }
    }

    /**
     * Calls unload only from Loaded or Started.
     */
    public void stopPage(ILayoutPager layoutPager) {
        if (layoutPager != null
                && (layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded || layoutPager
                .getComponentStateType() == ILayoutPager.ComponentStateType.Started)) {
            layoutPager.unload();
        }
    }

    /**
     * Calls start only from Loaded.
     */
    public void destroyPage(ILayoutPager layoutPager) {
        if (layoutPager != null
                && layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded) {
            layoutPager.start();
        }
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * The stored value reaches pages built later through populatePages; the three live pages are
     * updated now.
     */
    public void setFactorScale(double factorScale) {
        this.factorScale = factorScale;
        final ILayoutPager currentLayoutPager = getCurrentLayoutPager();
        if (currentLayoutPager != null) {
            currentLayoutPager.setFactorScale(this.factorScale);
        }
        final ILayoutPager previousLayoutPager = getPreviousLayoutPager();
        final ILayoutPager nextLayoutPager = getNextLayoutPager();
        if (previousLayoutPager != null) {
            previousLayoutPager.setFactorScale(this.factorScale);
        }
        if (nextLayoutPager != null) {
            nextLayoutPager.setFactorScale(this.factorScale);
        }
    }

    @Override
    public boolean isScrollAllowed() {
        // Scrolling is allowed whenever zoom is at or below 1, for example 1.0. At 1.5, the answer
        // comes from PagerLayout alone.
        return super.isScrollAllowed() || factorScale <= 1;
    }

    /**
     * The bounds are not stored; only the three live pages receive them, and pages built later get
     * the pager's own size in populatePages.
     */
    public void setParentBounds(Constants.Rect parentBounds) {
        if (getCurrentLayoutPager() != null)
            getCurrentLayoutPager().setBounds(parentBounds);

        final ILayoutPager previousLayoutPager = getPreviousLayoutPager();
        if (previousLayoutPager != null) {
            previousLayoutPager.setBounds(parentBounds);
        }

        final ILayoutPager nextLayoutPager = getNextLayoutPager();
        if (nextLayoutPager != null) {
            nextLayoutPager.setBounds(parentBounds);
        }
    }

    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled = autoLoadEnabled;
    }
}
