/*
 * Walks the reader through the zones of linked reading motions, one zone per step, forward or
 * back, and moves to the next or previous motion when the zone list runs out. currentIndex,
 * extraCount and forward from the base class choose which zone collectFrom returns. When the new
 * motion has another page id, animateSpread zooms out to the page in its spread; its end handler
 * asks the reader to load the new page. Then onLayoutReady, 300 ms later, or onPageTouched
 * rebuilds the zone list for the new container. If needed, it scrolls to the spread page holding
 * the first or last zone, and spreadListener resumes the walk 350 ms later. animatingSpread stays
 * true during this hand-over and is what isFinished reports.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.os.Handler;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.NavigationCallback;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.NavigationTarget;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

public class SmartReadingNavigator extends BaseNavigator implements ReaderView.LayoutReadyCallback, PagerEventListener, AnimationMultiple.AnimationMultipleListener {

    private boolean sameSpread;
    private boolean animatingSpread;
    private boolean backwards;
    private boolean cancelled;
    private static float swipeThreshold = 0.005f;
    private static float swipeDistance = 0.04f;
    /**
     * Created in reset3 and used to post the delayed resumptions; clone sets it to null, and the
     * next reset3 creates a fresh one.
     */
    protected Handler handler;



    public SmartReadingNavigator() {
        super();
        // Field initialisers such as spreadListener have already run here, and this call creates
        // the handler the delayed steps need.
        reset3();
    }

    @Override
    public void reset3() {
        super.reset3();
        animatingSpread = false;
        // An existing handler is kept, so pause does not replace pending work queues.
        if (handler == null) {
            handler = SafeHandler.getInstance().createHandler();
        }
    }

    @Override
    public boolean isFinished() {
        return animatingSpread;
    }

    /**
     * navigateTo sets the bottom offset and builds the adapter first. With no direction, the index
     * is clamped to at least 0 and the zoom shows that zone with its neighbours. BACKWARD also
     * calls advance, with the swipe flag passed on to collectFrom.
     */
    public void startFromDescriptor(NavigationTarget desc, Direction dir) {
        navigateTo(desc.getContainer(), desc.getPoint(), desc.getPageIndex());
        if (dir == null || dir == Direction.NONE) {
            setCurrentIndex(Math.max(getCurrentIndex(), 0));
            navigateToZone(super.collectNeighbors(getPageList(), getCurrentIndex(), true, false));
        } else {
            if (dir == Direction.FORWARD) {
                advance(false);
            } else {
                advance(true);
            }
        }
    }

    @Override
    public void reset() {
        // Marks running before stepping to the next zone; prepare does the same for the previous
        // zone.
        applyRunning(true);
        advance(false);
    }

    @Override
    public void prepare() {
        applyRunning(true);
        retreat();
    }

    @Override
    public void finish() {

        // Remembered so the page ids of the first and last motion can be compared below.
        setPreviousMotion(super.getCurrentPage());

        // Walk back to the first motion of the chain
        ReadingMotion targetMotion = null;
        // Follows previous-motion links until none is left; targetMotion ends as the first motion
        // of the chain.
        while (super.getCurrentPage() != null) {
            targetMotion = super.getCurrentPage();
            setCurrentMotion(super.getCurrentPage().getPreviousMotion());
            if (super.getCurrentPage() != null) {
                targetMotion = super.getCurrentPage();
            }
        }

        setCurrentMotion(targetMotion);

        // A page change means a spread animation. cancelled makes the new page start from its
        // first zone in onLayoutReady and spreadListener.
        animatingSpread = super.hasDifferentId(getPreviousMotion(), super.getCurrentPage());
        currentIndex = -1;
        extraCount = 0;

        if (animatingSpread) {
            this.forward = true;
            this.cancelled = true;
            animateSpread(false);
        } else {
            this.setPageList(ElementLocator.getElementsForPage(super.getLayoutContainer(),
                    super.getCurrentPage(), SmartNavigator.zoomMax));

            advance(false);
        }

    }

    @Override
    public boolean canGoPrevious() {
        // True while a later zone exists, counting a positive extraCount, or a next motion exists.
        // List size 5, index 3 and extra 0 give 3 < 4.
        return (Math.max(0, getExtraCount()) + currentIndex < this.getPageList().size() - 1) ||
                (super.getCurrentPage() != null && super.getCurrentPage().getNextMotion() != null);
    }

    @Override
    public boolean canGoNext() {
        // True while the index, lowered by a negative extraCount, is above 0, or a previous motion
        // exists.
        return (Math.min(0, getExtraCount()) + currentIndex > 0) ||
                (super.getCurrentPage() != null && super.getCurrentPage().getPreviousMotion() != null);
    }

    private void advance(boolean swipe) {
        if (forward) {
            // When already moving forward, the zones counted in extraCount are skipped first.
            currentIndex += extraCount;
        }

        // Also guards the lower end, so an index of -1 lands on zone 0.
        if (currentIndex + 1 < this.getPageList().size() &&
                currentIndex + 1 >= 0) {
            currentIndex++;
            this.navigateToZone(super.collectFrom(this.getPageList(), currentIndex,
                    true, swipe));
        } else {
            this.advanceToNextMotion();
        }
    }


    private void retreat() {

        // Mirrors advance: extraCount is skipped only when already moving backward.
        if (!forward) {
            currentIndex += extraCount;
        }

        if (currentIndex - 1 >= 0) {
            currentIndex--;
            this.navigateToZone(super.collectFrom(this.getPageList(), currentIndex,
                    false, false));
        } else {
            this.retreatToPreviousMotion();
        }
    }

    private void advanceToNextMotion() {

        // If there is no next motion, this is restored below and the walk stays on the last
        // motion.
        setPreviousMotion(super.getCurrentPage());

        if (super.getCurrentPage() != null) {
            setCurrentMotion(super.getCurrentPage().getNextMotion());
        }

        if (super.getCurrentPage() != null) {
            animatingSpread = super.hasDifferentId(getPreviousMotion(), super.getCurrentPage());
            // Starting from -1, advance lands on zone 0 of the new motion.
            currentIndex = -1;
            extraCount = 0;

            if (animatingSpread) {
                forward = true;
                // The zone list for a new page is rebuilt later, in onLayoutReady or
                // onPageTouched, once the new container exists.
                animateCurrentSpread();
            } else {
                this.setPageList(ElementLocator.getElementsForPage(super.getLayoutContainer(),
                        super.getCurrentPage(), SmartNavigator.zoomMax));

                advance(false);
            }

        } else {
            setCurrentMotion(getPreviousMotion());
        }
    }

    private void retreatToPreviousMotion() {

        setPreviousMotion(super.getCurrentPage());

        if (super.getCurrentPage() != null) {
            setCurrentMotion(super.getCurrentPage().getPreviousMotion());
        }

        if (super.getCurrentPage() != null) {

            animatingSpread = super.hasDifferentId(getPreviousMotion(), super.getCurrentPage());
            // Set from the old list for the spread case; the same-page branch recomputes it after
            // rebuilding, so retreat lands on the last zone.
            currentIndex = getPageList().size();
            extraCount = 0;

            if (animatingSpread) {
                forward = false;
                animateCurrentSpread();
            } else {
                setPageList(ElementLocator.getElementsForPage(super.getLayoutContainer(),
                        super.getCurrentPage(), SmartNavigator.zoomMax));
                currentIndex = getPageList().size();

                retreat();
            }

        } else {
            setCurrentMotion(getPreviousMotion());
        }
    }

    /**
     * Needs both the previous and current motion. For pages more than one index apart, it zooms to
     * the page now shown and records swipe in backwards. Otherwise it picks the spread's first or
     * last page through spreadPageIndex. Zooming at 1 with this object as listener makes
     * onAnimationMultipleEnded run next.
     */
    private void animateSpread(boolean swipe) {

        if (getEngine() != null) {

            String sPreviousPageId = getPreviousMotion().getPageId();
            String sCurrentPageId = getCurrentPage().getPageId();

            int currentPageIndex = getEngine().findPageIndexByReference(sCurrentPageId);
            int previousPageIndex = getEngine().findPageIndexByReference(sPreviousPageId);

            applyRunning(true);

            int zoneIndex = 0;

            // Pages more than one apart do not belong to the same spread
            if (Math.abs(previousPageIndex - currentPageIndex) > 1) {
                sameSpread = false;
                // When backwards is false, onAnimationMultipleEnded later opens the new spread on
                // its last page.
                backwards = swipe;
                zoneIndex = getLayoutContainer().getCurrentPageIndexInSpread();

            } else {
                sameSpread = true;
                zoneIndex = spreadPageIndex(swipe);
            }

            Rect r = getLayoutContainer().getPageRectInSpread(zoneIndex);

            getLayoutContainer().stopAnimations();
            getLayoutContainer().getAnimationsManager().setListener(this);
            getLayoutContainer().getAnimationsManager().zoomToRect(r, 1D);
            getLayoutContainer().setCurrentPageIndexInSpread(zoneIndex);

            if (sameSpread) {
                getLayoutContainer().getAnimationsManager().resetBottomOffset();
            }

        }
    }

    private void animateCurrentSpread() {
        animateSpread(forward);
    }

    /**
     * Returns the last page of a spread when swipe is true, else 0; a page that is not a spread
     * gives 0.
     */
    private int spreadPageIndex(boolean swipe) {

        int index = 0;

        Page p = getLayoutContainer().getPageModel();
        if (p instanceof Spread) {
            Spread s = (Spread) p;
            index = (swipe) ? s.getPages().size() - 1 : 0;
        }

        return index;
    }


    @Override
    public void goNext() {
        // Zooms out one step from the zoom shown, and stays at or above zoomMin. Nothing happens
        // while the engine is animating.
        if ((getEngine() == null || !getEngine().isAnimationRunning()) && zoom - zoomStep > zoomMin) {
            // The step comes off targetZoom, not zoom: a target of 1.6 gives 1.2, and a target of
            // 1.2 gives max(0.8, 1.0) = 1.0.
            zoom = Math.max(targetZoom - zoomStep, zoomMin);
            navigateToZone(super.collectFrom(this.getPageList(), currentIndex, forward, false));
        }
    }

    @Override
    public void resume() {
        if ((getEngine() == null || !getEngine().isAnimationRunning()) && zoom + zoomStep < zoomMax) {
            // Zoom 1.2, step 0.4 and zoomMax 2.0 give 1.6; at 1.6 the test 2.0 < 2.0 fails and
            // zooming in stops.
            zoom += zoomStep;
            navigateToZone(super.collectFrom(this.getPageList(), currentIndex, forward, false));
        }
    }

    @Override
    public void onPageTouched(Pager sender, int pos, ITouchEventWell eventWell) {

        // Acts once per registration, since it removes itself from the pager. It also updates the
        // shared static zoomMax for every navigator. navigationManager must be set, and the
        // rebuilt list must not be empty for the get below.
        sender.removePageListener(this);
        setContainer(sender.getCurrentLayoutPager().getLayoutContainer());

        zoomMax = (float) getLayoutContainer().getZoomMax();
        getLayoutContainer().setBottomOffset(navigationManager.getNavigationMode());

        setPageList(ElementLocator.getElementsForPage(super.getLayoutContainer(),
                super.getCurrentPage(), SmartNavigator.zoomMax));

        // Forward or cancelled walks start at the first zone, others at the last.
        if (forward || cancelled) {
            currentIndex = 0;
        } else {
            currentIndex = getPageList().size() - 1;
        }

        ReadingZone zone = getPageList().get(currentIndex);
        Page page = super.getLayoutContainer().getPageModel();
        Spread s = null;
        int indexZone = 0;

        if (page instanceof Spread) {
            s = (Spread) page;
            indexZone = getLayoutContainer().getCurrentPageIndexInSpread();
        }

        Rect r = zone.getBounds();

        // Find the page of the spread holding the zone
        if (s != null) {
            boolean matchedZone = false;
            indexZone = 0;
            while (indexZone < s.getPages().size() && !matchedZone) {
                // The first spread page whose rect intersects the zone's bounds is chosen.
                matchedZone = r.intersects(getLayoutContainer().getPageRectInSpread(indexZone));
                if (!matchedZone) {
                    ++indexZone;
                }
            }
        }

        if (indexZone != getLayoutContainer().getCurrentPageIndexInSpread()) {
            // Copying forward into backwards makes spreadListener call advance when moving forward
            // and retreat otherwise.
            backwards = forward;
            getLayoutContainer().scrollToPageInSpread(indexZone, spreadListener, true);
        } else {
            if (forward) {
                // Index -1 or the list size puts advance or retreat onto the first or last zone.
                currentIndex = -1;
                advance(false);
            } else {
                currentIndex = getPageList().size();
                retreat();
            }
            this.animatingSpread = false;
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object source) {

    }

    @Override
    public void onAnimationMultipleChanged(Object source, float[] values) {

    }

    /**
     * Runs after the spread zoom-out. For the same spread, it stops listening, registers this
     * navigator for the page's callback and asks the reader for the page. Otherwise it opens the
     * article at the same index as the page. It shows that spread's first page when backwards is
     * set, else its last, and then onLayoutReady continues.
     */
    @Override
    public void onAnimationMultipleEnded(Object source) {

        ReaderView reader = getEngine();

        if (reader != null) {

            if (sameSpread) {

                ((LayoutContainerAnimManager) source).setListener(null);
                reader.registerArticleCallback(getCurrentPage().getPageId(), this);
                reader.goToPageByReference(this, getCurrentPage().getPageId());

            } else {

                String pageId = getCurrentPage().getPageId();
                int pIndex = reader.findPageIndexByReference(pageId);
                Article article = reader.getAveDocument().getArticles().get(pIndex);
                Page p = article.getCurrentPage(reader.getContext());

                if (p != null) {

                    int indexZone = 0;

                    if (p instanceof Spread) {
                        Spread s = (Spread) p;
                        if (!backwards) {
                            indexZone = s.getPages().size() - 1;
                        }
                    }
                    reader.registerArticleCallback(pageId, this);
                    getLayoutContainer().stopAnimations();
                    reader.goToPageInSpreadInArticle(pIndex, 0, indexZone, null, true);
                }
            }
        }
    }

    @Override
    public void onAnimationMultipleStopped(Object source) {

    }

    /**
     * After a scroll within a spread, it stops listening and waits 350 ms. Then it restarts the
     * walk at the first zone when backwards or cancelled, clearing cancelled, or at the last zone
     * otherwise, and ends the hand-over.
     */
    AnimationMultiple.AnimationMultipleListener spreadListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStopped(Object source) {
        }

        @Override
        public void onAnimationMultipleStarted(Object source) {
        }


        @Override
        public void onAnimationMultipleEnded(Object source) {
            ((LayoutContainerAnimManager) source).setListener(null);

            final Runnable completion = new Runnable() {

                @Override
                public void run() {

                    if (backwards || cancelled) {
                        currentIndex = -1;
                        advance(false);
                        cancelled = false;
                    } else {
                        currentIndex = getPageList().size();
                        retreat();
                    }

                    animatingSpread = false;
                }
            };

            handler.postDelayed(completion, 350);

        }

        @Override
        public void onAnimationMultipleChanged(Object source, float[] values) {
        }
    };


    @Override
    public void onLayoutReady(final LayoutContainer container, int num) {

        final Runnable r = new Runnable() {

            @Override
            public void run() {

                if (isActive()) {

                    setContainer(container);

                    getLayoutContainer().setBottomOffset(navigationManager.getNavigationMode());
                    setPageList(ElementLocator.getElementsForPage(getLayoutContainer(),
                            getCurrentPage(), zoomMax));

                    if (backwards || cancelled) {
                        currentIndex = 0;
                    } else {
                        currentIndex = getPageList().size() - 1;
                    }

                    ReadingZone zone = getPageList().get(currentIndex);
                    Page page = getLayoutContainer().getPageModel();
                    Spread s = null;
                    Rect r = null;
                    int indexZone = 0;

                    if (page instanceof Spread) {
                        s = (Spread) page;
                        indexZone = getLayoutContainer().getCurrentPageIndexInSpread();
                    }

                    r = zone.getBounds();

                    if (s != null) {
                        boolean matchedZone = false;
                        indexZone = 0;
                        while (indexZone < s.getPages().size() && !matchedZone) {
                            matchedZone = r.intersects(getLayoutContainer().getPageRectInSpread(indexZone));
                            if (!matchedZone) {
                                ++indexZone;
                            }
                        }
                    }

                    if (indexZone != getLayoutContainer().getCurrentPageIndexInSpread()) {
                        getLayoutContainer().scrollToPageInSpread(indexZone, spreadListener, true);
                    } else {

                        if (backwards || cancelled) {
                            currentIndex = -1;
                            advance(false);
                            cancelled = false;
                        } else {
                            currentIndex = getPageList().size();
                            retreat();
                        }

                        animatingSpread = false;
                    }

                }
            }
        };

        handler.postDelayed(r, 300);

    }

    @Override
    public Object clone() {
        // The base clone copies the shared state; the handler is dropped so the copy gets its own
        // from reset3.
        SmartReadingNavigator cloner = (SmartReadingNavigator) super.clone();
        cloner.animatingSpread = animatingSpread;
        cloner.forward = forward;
        cloner.backwards = backwards;
        cloner.cancelled = cancelled;
        cloner.sameSpread = sameSpread;
        cloner.handler = null;
        return cloner;
    }

    @Override
    public void stop() {
        // Only clears moving, which makes a pending onLayoutReady runnable do nothing.
        moving = false;
    }

    /**
     * Returns false and does nothing without a container, motion or zones. Otherwise it marks
     * moving, clears extraCount and steps the index back one, so reset's advance shows the same
     * zone again, e.g. 2 → 1 → 2.
     */
    @Override
    public boolean isStopped() {
        boolean result = true;
        if (super.getLayoutContainer() == null || super.getCurrentPage() == null || this.getPageList().isEmpty()) {
            result = false;
        } else {
            moving = true;
            extraCount = 0;
            currentIndex--;
            reset();
        }
        return result;
    }

    @Override
    public void pause() {
        // Clears navigation state through reset3 while the handler survives.
        reset3();
    }

    @Override
    public void stop(boolean anim) {
        setListener(anim, null);
    }

    @Override
    public void setListener(boolean anim, NavigationCallback callback) {
        // Without animation, it detaches from the engine and animation manager and then clears
        // state in the base class; engine and container must both be set. With animation, it
        // scrolls to the current spread page at zoom 1 and stops moving, keeping the container.
        if (!anim) {
            getEngine().unregisterCallbackEverywhere(this);
            getLayoutContainer().getAnimationsManager().setListener(null);
            super.setListener(anim, callback);
        } else {

            final Rect r = super.getLayoutContainer().getRelativeCurrentPageBoundsInSpread();
            getEngine().scrollToRect(r, 1D);
            moving = false;
        }
    }


    @Override
    public void start(LayoutContainer layoutContainer, Object... extras) {
        super.start(layoutContainer, extras);
        // The container is set before the descriptor is used, though startFromDescriptor passes
        // the descriptor's own container to navigateTo.
        setContainer(layoutContainer);
        // Expects a NavigationTarget and a Direction as the first two extras; anything else is
        // only logged.
        if (extras.length >= 2 && extras[0] instanceof NavigationTarget && extras[1] instanceof Direction) {
            startFromDescriptor((NavigationTarget) extras[0], (Direction) extras[1]);
        } else {
            Log.d("SmartReadingNavigator", "start : Invalid extras.");
        }
    }

}
