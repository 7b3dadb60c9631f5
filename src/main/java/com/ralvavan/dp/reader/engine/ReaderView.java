package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingCallback;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewInterface;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.PagePositionsListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartComicsNavigator;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SpreadPager;
import com.ralvavan.dp.reader.widget.pager.adapter.ArticlePagerAdapter;

import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reading view of an issue: a pager over the articles of the document, each article paging
 * through its own pages. It moves to articles, pages and locations, tells the listeners which
 * page is shown, and shows the end of reading when the reader swipes past the last page.
 */
public class ReaderView extends ReaderView2 {

    //================================================================================
    // NESTED TYPES
    //================================================================================

    /**
     * Told when the layout container of a page is ready (its elements are laid out).
     */
    public interface LayoutReadyCallback {

        void onLayoutReady(LayoutContainer layoutContainer, int pageIndex);
    }

    /**
     * Base of the listeners of the animations that move the spread pager to a page: the reader
     * counts as animating from the start to the end of the animation.
     */
    public class SpreadAnimationListener implements Animation.AnimationListener {

        protected final SpreadPager spreadPager;

        public SpreadAnimationListener(SpreadPager spreadPager) {
            this.spreadPager = spreadPager;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animationRunning = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationRunning = false;
            spreadAnimationQueued = false;
            electedForNextAnimEnd = true;
            queuedSpreads.clear();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * The view shown after the last page: the issue has been read.
     */
    private class EndOfReadingView extends LinearLayout implements EndOfReadingViewInterface {

        private final TextView message;
        private EndOfReadingCallback callback;

        EndOfReadingView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setBackgroundColor(Color.argb(230, 0, 0, 0));
            message = new TextView(context);
            message.setTextColor(Color.WHITE);
            message.setGravity(Gravity.CENTER);
            addView(message);
            Button back = new Button(context);
            back.setText("\u2190");
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideEndOfReading();
                }
            });
            addView(back);
            setVisibility(GONE);
        }

        @Override
        public void setLoading(boolean loading) {
            message.setText(loading ? "\u2026" : "\u2713");
        }

        @Override
        public void setCallback(EndOfReadingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void showEndOfReading() {
            setLoading(false);
            setVisibility(VISIBLE);
            bringToFront();
        }

        @Override
        public void hideEndOfReading() {
            setVisibility(GONE);
        }

        @Override
        public int getCurrentPage() {
            return ReaderView.this.getCurrentPageIndex();
        }

        @Override
        public int getPageCount() {
            return aveDocument != null ? aveDocument.getTotalPages() : 0;
        }
    }

    //================================================================================
    // FIELDS
    //================================================================================

    /** The pager over the articles. */
    protected Pager articlePager;
    /** Whether a spread animation has been queued and not run yet. */
    protected boolean spreadAnimationQueued;
    /** Whether the next animation end may start a queued spread. */
    protected boolean electedForNextAnimEnd = true;
    /** The queued spreads, by (article, spread). */
    protected Map<Point, Object> queuedSpreads = new HashMap<Point, Object>();

    private final String readerId;
    private final ArticlePagerAdapter adapter;
    private final ReaderGlobalListener globalListener = new ReaderGlobalListener();
    private final CopyOnWriteArrayList<LayoutReadyCallback> layoutReadyCallbacks = new CopyOnWriteArrayList<LayoutReadyCallback>();
    private final Map<String, List<LayoutReadyCallback>> articleCallbacks = new HashMap<String, List<LayoutReadyCallback>>();
    private final EndOfReadingView endOfReadingView;
    private AveActionController aveActionController;
    private INavigationManager navigationManager;
    private boolean animationRunning;
    private List<PagePositionLocation> lastDispatchedLocations = new ArrayList<PagePositionLocation>();

    //================================================================================
    // CONSTRUCTORS
    //================================================================================

    /**
     * @param readerId the id of the document's reader, which its page locations carry
     */
    public ReaderView(Context context, AVEDocument document, String readerId) {
        super(context, document);
        this.readerId = readerId;

        articlePager = new Pager(context, document.getNavigationMode());
        articlePager.setInversedReading(false);
        adapter = new ArticlePagerAdapter(document);
        adapter.setNavigation(this);
        adapter.setLayoutListener(new PagerLayout.PagerLayoutListener() {
            @Override
            public void onPageSelected(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell) {
                notifyLayoutReady();
            }

            @Override
            public void onPageStarted(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell) {
            }

            @Override
            public void onPageEnded(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell) {
            }

            @Override
            public boolean canScrollPage(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell, float deltaY) {
                return true;
            }

            @Override
            public boolean canSwipe(float x, float y) {
                return true;
            }

            @Override
            public void onLayoutChanged() {
            }
        });
        articlePager.addPageListener(this);
        articlePager.setAdapter(adapter, true);
        // The pages sit on the activity's event well layout, which takes the touches they leave
        // and hands them to the registered wells (the pagers' and the containers').
        EventWellLayout wells = EventWellLayout.getInstance(context);
        wells.addView(articlePager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(wells, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        endOfReadingView = new EndOfReadingView(context);
        addView(endOfReadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    //================================================================================
    // CURRENT POSITION
    //================================================================================

    @Override
    public int getCurrentArticleIndex() {
        return Math.max(articlePager.getCurrentPage(), 0);
    }

    @Override
    public int getCurrentPageIndex() {
        LayoutPagerArticle article = getCurrentArticleView();
        Pager pages = article != null ? article.getPager() : null;
        return pages != null ? Math.max(pages.getCurrentPage(), 0) : 0;
    }

    private LayoutPagerArticle getCurrentArticleView() {
        ILayoutPager current = articlePager.getCurrentLayoutPager();
        return current instanceof LayoutPagerArticle ? (LayoutPagerArticle) current : null;
    }

    /**
     * @return the container of the page shown, or null before the first page is laid out.
     */
    public LayoutContainer getCurrentLayoutContainer() {
        ILayoutPager current = articlePager.getCurrentLayoutPager();
        return current != null ? current.getLayoutContainer() : null;
    }

    /**
     * @return the page shown.
     */
    public Page getCurrentPage() {
        Article article = aveDocument.getArticle(getCurrentArticleIndex());
        return article != null ? article.getCurrentPage(getContext()) : null;
    }

    public Pager getPagerArticles() {
        return articlePager;
    }

    /**
     * @return the id of the document's reader.
     */
    public String getReaderId() {
        return readerId;
    }

    /**
     * @return the location of the page shown.
     */
    public PagePositionLocation getProbableCurrentLocation() {
        return new PagePositionLocation(readerId, getCurrentArticleIndex(), getCurrentPageIndex(), 0);
    }

    /**
     * @return the locations told to the page listeners the last time.
     */
    public List<PagePositionLocation> getLastDispatchedVisibleLocations() {
        return lastDispatchedLocations;
    }

    @Override
    protected void notifyPageSelected(int articleIndex, int pageIndex, boolean touched, NavigationType navigationType) {
        List<PagePositionLocation> locations = new ArrayList<PagePositionLocation>();
        locations.add(new PagePositionLocation(readerId, articleIndex, pageIndex, 0));
        lastDispatchedLocations = locations;
        // The reader's navigator (the position service of the reader's context) listens for the
        // locations shown and hands them to its listeners (the event bus reports the page left).
        final List<PagePositionLocation> shown = locations;
        EventBus.getInstance().dispatch(new EventHandler1<PagePositionsListener>(PagePositionsListener.class) {
            @Override
            public void handle(PagePositionsListener listener) {
                listener.onPagePositionsLoaded(shown, aveDocument);
            }
        });
        ScoreRepository scores = ScoreRepository.getInstance();
        if (scores != null) {
            scores.setSavedPageIndex(articleIndex, pageIndex);
        }
        super.notifyPageSelected(articleIndex, pageIndex, touched, navigationType);
        // The pager of the article shown tells its page turns and takes the swipes inside the
        // article. The article registers both in resume(), which the article pager calls only on
        // an article that it has attached or detached: they are registered here, once. The article
        // pager's well comes after it and takes the swipes it leaves (past the first or last page
        // of the article).
        EventWellLayout wells = EventWellLayout.getInstance(getContext());
        wells.removeEventWell(articlePager.getPagerLayoutEventWell());
        LayoutPagerArticle article = getCurrentArticleView();
        if (article != null && article.getPager() != null) {
            article.getPager().addPageListener(this);
            if (!wells.containsEventWell(article.getPager().getPagerLayoutEventWell())) {
                wells.addEventWell(article.getPager().getPagerLayoutEventWell());
            }
        }
        wells.addEventWell(articlePager.getPagerLayoutEventWell());
        // The page's container is the one shown now: the container and scroll listeners (stats,
        // bookmarks) get it with the article and the page in the article.
        LayoutContainer container = getCurrentLayoutContainer();
        globalListener.notifyContainer(container);
        globalListener.notifyContainerScroll(container, articleIndex, pageIndex);
        notifyLayoutReady();
    }

    //================================================================================
    // MOVES
    //================================================================================

    /**
     * Shows the page of the article.
     */
    public void goToArticle(int articleIndex, int pageIndex) {
        goToArticlePage(articleIndex, pageIndex, true);
    }

    public void goToArticlePage(int articleIndex, int pageIndex, boolean animated) {
        if (articleIndex < 0 || articleIndex >= aveDocument.getArticles().size()) {
            return;
        }
        endOfReadingView.hideEndOfReading();
        boolean otherArticle = articleIndex != getCurrentArticleIndex();
        if (otherArticle) {
            // Another article's page is shown at once, as the article animation shows it when it
            // starts (ArticleAnimationStartListener): the article pager shows the article with its
            // pages' pager on the page, and then starts the pages shown.
            animated = false;
            articlePager.showPageAndChild(articleIndex, Math.max(pageIndex, 0));
        }
        LayoutPagerArticle article = getCurrentArticleView();
        Pager pages = article != null ? article.getPager() : null;
        if (pages != null && pageIndex >= 0) {
            if (!otherArticle) {
                pages.moveToPage(pageIndex, animated);
            }
            if (!animated) {
                // A jump moves the article's pager silently: the article is told its page, as
                // LayoutPagerArticle.setArticle does.
                Article shown = aveDocument.getArticle(articleIndex);
                shown.setPage(getContext(), shown.getPageAtIndex(getContext(), pageIndex));
            }
        }
        onPageTouched(articlePager, articleIndex, null);
    }

    /**
     * Shows the article at its current page.
     */
    public void goToArticleInternal(int articleIndex, boolean animated) {
        if (articleIndex < 0 || articleIndex >= aveDocument.getArticles().size()) {
            return;
        }
        endOfReadingView.hideEndOfReading();
        articlePager.moveToPage(articleIndex, animated);
        onPageTouched(articlePager, articleIndex, null);
    }

    /**
     * Shows the page of the article; the sub-layout index and the target are not used for
     * magazine pages.
     */
    public void goToPageInSpreadInArticle(int articleIndex, int pageIndex, int sublayoutIndex, Object target, boolean animated) {
        goToArticlePage(articleIndex, pageIndex, animated);
    }

    public void goToNextArticle() {
        if (getCurrentArticleIndex() + 1 < aveDocument.getArticles().size()) {
            goToArticleInternal(getCurrentArticleIndex() + 1, true);
        } else {
            endOfReadingView.showEndOfReading();
        }
    }

    public void goToPreviousArticle() {
        goToArticleInternal(getCurrentArticleIndex() - 1, true);
    }

    public void goToNextPage() {
        Article article = aveDocument.getArticle(getCurrentArticleIndex());
        if (article != null && getCurrentPageIndex() + 1 < article.getLayoutPageCount()) {
            goToArticlePage(getCurrentArticleIndex(), getCurrentPageIndex() + 1, true);
        } else {
            goToNextArticle();
        }
    }

    public void goToPreviousPage() {
        if (getCurrentPageIndex() > 0) {
            goToArticlePage(getCurrentArticleIndex(), getCurrentPageIndex() - 1, true);
        } else if (getCurrentArticleIndex() > 0) {
            Article previous = aveDocument.getArticle(getCurrentArticleIndex() - 1);
            goToArticlePage(getCurrentArticleIndex() - 1, previous != null ? previous.getLayoutPageCount() - 1 : 0, true);
        }
    }

    /**
     * Shows the location (a page position, an anchor or an article).
     */
    public void resolveLocationIndices(Location2 location) {
        resolveLocationIndices(location, false);
    }

    public void resolveLocationIndices(Location2 location, boolean animated) {
        if (location instanceof PositionLocation) {
            PositionLocation position = (PositionLocation) location;
            goToArticlePage(position.getNumSection(), position.getNumSpread(), animated);
        } else if (location instanceof AnchorLocation) {
            goToReferenceTarget(((AnchorLocation) location).getAnchorName(), animated);
        } else if (location instanceof ArticleLocation) {
            int articleIndex = aveDocument.getArticleIndex(((ArticleLocation) location).getArticleNumber());
            goToArticleInternal(articleIndex, animated);
        }
    }

    /**
     * Shows the page holding the anchor.
     */
    public void goToReferenceTarget(String anchorName, boolean animated) {
        Anchor anchor = aveDocument.getAnchor(anchorName);
        if (anchor != null) {
            goToArticlePage(anchor.getArtIndex(), anchor.getPageIndex(), animated);
        }
    }

    /**
     * @return the index in its article of the page with that id, -1 if none.
     */
    public int findPageIndexByReference(String pageId) {
        for (Article article : aveDocument.getArticles()) {
            List<String> ids = article.getPageIds();
            if (ids != null && ids.contains(pageId)) {
                return ids.indexOf(pageId);
            }
        }
        return -1;
    }

    /**
     * Shows the page with that id; the callback is told when it is laid out.
     */
    public void goToPageByReference(LayoutReadyCallback callback, String pageId) {
        List<Article> articles = aveDocument.getArticles();
        for (int i = 0; i < articles.size(); i++) {
            List<String> ids = articles.get(i).getPageIds();
            if (ids != null && ids.contains(pageId)) {
                if (callback != null) {
                    registerArticleCallback(pageId, callback);
                }
                goToArticlePage(i, ids.indexOf(pageId), true);
                return;
            }
        }
    }

    //================================================================================
    // LAYOUT READY CALLBACKS
    //================================================================================

    public void addLayoutReadyCallback(LayoutReadyCallback callback) {
        if (!layoutReadyCallbacks.contains(callback)) {
            layoutReadyCallbacks.add(callback);
        }
    }

    public void removeLayoutReadyCallback(LayoutReadyCallback callback) {
        layoutReadyCallbacks.remove(callback);
    }

    /**
     * The callback is told when the page with that id is laid out.
     */
    public void registerArticleCallback(String pageId, LayoutReadyCallback callback) {
        List<LayoutReadyCallback> callbacks = articleCallbacks.get(pageId);
        if (callbacks == null) {
            callbacks = new ArrayList<LayoutReadyCallback>();
            articleCallbacks.put(pageId, callbacks);
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallbackEverywhere(LayoutReadyCallback callback) {
        layoutReadyCallbacks.remove(callback);
        for (List<LayoutReadyCallback> callbacks : articleCallbacks.values()) {
            callbacks.remove(callback);
        }
    }

    private void notifyLayoutReady() {
        LayoutContainer container = getCurrentLayoutContainer();
        if (container == null) {
            return;
        }
        int pageIndex = getCurrentPageIndex();
        for (LayoutReadyCallback callback : layoutReadyCallbacks) {
            callback.onLayoutReady(container, pageIndex);
        }
        Page page = container.getPage();
        List<LayoutReadyCallback> callbacks = page != null ? articleCallbacks.remove(page.getId()) : null;
        if (callbacks != null) {
            for (LayoutReadyCallback callback : callbacks) {
                callback.onLayoutReady(container, pageIndex);
            }
        }
    }

    //================================================================================
    // ZOOM AND NAVIGATION
    //================================================================================

    public INavigationManager getNavigationManager() {
        return navigationManager;
    }

    public void setNavigationManager(INavigationManager navigationManager) {
        this.navigationManager = navigationManager;
    }

    /**
     * @return whether the zoom follows the guided reading (the reader may not zoom freely).
     */
    public boolean isZoomLocked() {
        return navigationManager != null && navigationManager.isLocked();
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    /**
     * Shows the rectangle of the page (in page units) at the given zoom.
     */
    public void scrollToRect(Constants.Rect rect, double zoom) {
        LayoutContainer container = getCurrentLayoutContainer();
        if (container == null || rect == null) {
            return;
        }
        double scale = container.getScreenFitScale() * zoom;
        container.setFocus((float) (rect.origin.x * scale), (float) (rect.origin.y * scale), (float) scale);
    }

    public void scrollToRect(Constants.Rect rect, int zoom) {
        scrollToRect(rect, (double) zoom);
    }

    /**
     * The guided reading has ended: the page is shown whole again.
     */
    public void finishNavigation(boolean animated, boolean resetZoom) {
        LayoutContainer container = getCurrentLayoutContainer();
        if (resetZoom && container != null) {
            container.setFocus(0, 0, (float) container.getScreenFitScale());
        }
        unlockOrientation();
    }

    /**
     * The guided reading has moved to another page.
     */
    public void onNavigatorPageChanged(SmartComicsNavigator navigator, String pageId) {
        goToPageByReference(null, pageId);
    }

    public void unlockOrientation() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void refreshNavigationState() {
        notifyLayoutReady();
    }

    public void redrawCurrentContainer() {
        LayoutContainer container = getCurrentLayoutContainer();
        if (container != null) {
            container.invalidate();
        }
    }

    public void refreshAdjacentContainers() {
        ILayoutPager previous = articlePager.getPreviousLayoutPager();
        ILayoutPager next = articlePager.getNextLayoutPager();
        if (previous != null && previous.getLayoutContainer() != null) {
            previous.getLayoutContainer().refresh();
        }
        if (next != null && next.getLayoutContainer() != null) {
            next.getLayoutContainer().refresh();
        }
    }

    /**
     * Shows a short message over the page.
     */
    public void showGlassPaneMessage(int messageId) {
        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    //================================================================================
    // ACTIONS
    //================================================================================

    public ReaderGlobalListener getGlobalListener() {
        return globalListener;
    }

    public AveActionController getAveActionController() {
        if (aveActionController == null) {
            aveActionController = new AveActionController(this);
        }
        return aveActionController;
    }

    /**
     * Opens a web link of an element: the element listeners are told, then the action runs.
     */
    public void handleAction(View source, AveActionGoToWeb action) {
        if (source instanceof LayoutElement) {
            globalListener.notifyElementAction((LayoutElement<?>) source, action);
        }
        LayoutActionUtils.openLink(getContext(), action);
    }

    /**
     * Shows the popup of an element over the page.
     */
    public void showActionPopup(View source, AveActionShowPopup action) {
        Constants.Size parentSize = source instanceof LayoutElement && ((LayoutElement<?>) source).getLayoutContainerParent() != null
                ? ((LayoutElement<?>) source).getLayoutContainerParent().getPageModelSize() : null;
        LayoutActionUtils.showPopup(getContext(), source, action, aveDocument, getAveActionController(), parentSize);
    }

    /**
     * Opens the clipping tool on the page shown.
     */
    public void openClippingTool() {
        ClippingToolActivity.launch(getContext(), this, null);
    }

    //================================================================================
    // END OF READING
    //================================================================================

    private boolean isAtLastPage() {
        int lastArticle = aveDocument.getArticles().size() - 1;
        Article article = aveDocument.getArticle(lastArticle);
        return getCurrentArticleIndex() == lastArticle
                && (article == null || getCurrentPageIndex() >= article.getLayoutPageCount() - 1);
    }

    /**
     * A swipe on the container: past the last page it shows the end of reading.
     *
     * @return whether the pager may scroll on.
     */
    public boolean onContainerFling(LayoutContainer container, float distanceX) {
        if (distanceX > 0 && isAtLastPage()) {
            endOfReadingView.showEndOfReading();
            return false;
        }
        return true;
    }

    /**
     * @return whether the end of reading is hidden, so the pager may scroll back.
     */
    public boolean isEndOfReadingOffscreen(LayoutContainer container, float distanceX) {
        return endOfReadingView.getVisibility() != VISIBLE;
    }

    /**
     * The touch has ended: a half-shown end of reading goes back out of view.
     */
    public void settleEndOfReadingView() {
        if (!isAtLastPage()) {
            endOfReadingView.hideEndOfReading();
        }
    }

    /**
     * @return whether the point lies on the end of reading shown.
     */
    public boolean onSwipeGesture(float x, float y) {
        return endOfReadingView.getVisibility() == VISIBLE
                && x >= endOfReadingView.getLeft() && x < endOfReadingView.getRight()
                && y >= endOfReadingView.getTop() && y < endOfReadingView.getBottom();
    }
}
