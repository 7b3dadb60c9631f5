/*
 * Drives guided navigation in the reader view: it keeps three navigators keyed by page label,
 * picks one for the current target and forwards view, page and control events to it. Hit-test
 * calls set the current target, which either selects a navigator or clears the motion; navigate
 * and startZoom then start the chosen navigator. The backward control and the navigation bar
 * report back through the listener callbacks, and turning either one on hides the other. init must
 * run first, because it creates the navigators and attaches the reader view.
 */
package com.ralvavan.dp.reader.navigation;

import android.view.View;

import com.ralvavan.dp.reader.ModelCallback;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NavigationCallback;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.NavigationTarget;
import com.ralvavan.dp.reader.readingmotion.NavigationTargetFinder;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartComicsNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator.Direction;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartReadingNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartZoomingNavigator;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationController
        extends BaseNavigationManager
{

    /**
     * The value reported by getNavigationMode; init sets it to 55.
     */
    protected int mode;

    // FIELDS
    private ReaderView readerEngine;
    /**
     * The navigator for the current target. It is null after resetMotion, after startNavigation
     * with display false, or when the target's label has no entry, so most callers check it first.
     */
    private INavigator currentNavigator;
    /**
     * Created once and then reused. Its keys are the labels matched in selectNavigator and the
     * event names handled in logEvent.
     */
    private Map<String, INavigator> navigators;
    /**
     * The current target. Hit testing sets it, and startNavigation and resetMotion clear it;
     * navigate does nothing while it is null.
     */
    private NavigationTarget currentMotion;
    private NavigationControl backwardControl;
    private NavigationControl navigationBar;
    private ReflowController reflowController;
    /**
     * The last page passed to ModelCallback listeners, used to skip reporting the same page object
     * again.
     */
    private ReadingMotion currentState;


    /**
     * The navigators are created first, so setReaderEngine can give each one the view as its
     * animation callback. setLocked(true) then sets the flag that canNavigate returns. The method
     * returns this so calls can be chained.
     */
    public NavigationController init(ReaderView readerEngine, NavigationControl backwardControl, NavigationControl navigationBar)
    {
        initNavigators();
        setMode(55);
        setReaderEngine(readerEngine);
        setBackwardControl(backwardControl);
        setNavigationBar(navigationBar);

        currentMotion = null;

        setLocked(true);

        return this;
    }

    private void initNavigators()
    {
        // On a repeated init the existing navigators are paused and kept, not recreated.
        if (navigators != null)
        {
            for (INavigator navigator : navigators.values())
                navigator.pause();
        } else
        {
            navigators = new HashMap<String, INavigator>();
            navigators.put("711", new SmartReadingNavigator());
            navigators.put("730", new SmartZoomingNavigator());
            navigators.put("712", new SmartComicsNavigator());

            // Each navigator gets this controller as its manager so it can call back into it.
            for (INavigator navigator : navigators.values())
                navigator.setManager(this);
        }
    }

    // GETTERS & SETTERS
    @Override
    public int getNavigationMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    // INavigationManager
    @Override
    public INavigator getNavigator()
    {
        return currentNavigator;
    }

    @Override
    public boolean isAnimating()
    {
        // True only while a navigator is selected and reports itself active.
        return currentNavigator != null && currentNavigator.isActive();
    }

    /**
     * Return true when the navigation is locked
     */
    @Override
    public boolean isLocked()
    {
        // Reads the selected navigator's paused state, not the flag kept by BaseNavigationManager.
        return currentNavigator != null && currentNavigator.isPaused();
    }

    public boolean isContainerAnimating()
    {
        LayoutContainer currentContainer = readerEngine.getCurrentLayoutContainer();
        return currentContainer != null && currentContainer.getAnimationsManager().isAnimating();
    }

    /**
     * Requires an active, unpaused navigator and no running container animation; the page-turn and
     * control callbacks check this before using currentNavigator.
     */
    public boolean isNavigationAvailable()
    {
        return isAnimating() && !isLocked() && !isContainerAnimating();
    }

    public boolean isIdle()
    {
        return !isContainerAnimating();
    }

    // BackwardControl
    protected void setBackwardControl(NavigationControl backwardControl)
    {
        // The old control's listener is removed before the new one is attached, so a replaced
        // control stops calling into this controller.
        if (this.backwardControl != null)
            this.backwardControl.setListener(null);
        this.backwardControl = backwardControl;
        if (this.backwardControl != null)
            this.backwardControl.setListener(this);
    }

    // NavigationBar
    protected void setNavigationBar(NavigationControl navigationBar)
    {
        // Same detach-then-attach swap as for the backward control.
        if (this.navigationBar != null)
            this.navigationBar.setListener(null);
        this.navigationBar = navigationBar;
        if (this.navigationBar != null)
            this.navigationBar.setListener(this);
    }

    // CurrentMotion
    @Override
    public NavigationTarget getCurrentTarget()
    {
        return currentMotion;
    }

    /**
     * A target with a page selects a navigator by that page's label. A null target, or one without
     * a page, clears the motion, hides the backward control and drops the navigator.
     */
    public void setCurrentMotion(NavigationTarget currentMotion)
    {
        this.currentMotion = currentMotion;

        if (currentMotion != null && currentMotion.getPage() != null)
        {
            selectNavigator();
        } else
            resetMotion();
    }

    @Override
    public ReadingMotion getCurrentPage()
    {
        NavigationTarget target = getCurrentTarget();
        return target != null ? target.getPage() : null;
    }

    // ReaderEngine
    protected void setReaderEngine(ReaderView readerEngine)
    {
        // Passing the same view does nothing. Otherwise the old view is unregistered, the new one
        // is registered and every navigator gets the new view as its animation callback. Passing
        // null only detaches.
        if (this.readerEngine != readerEngine)
        {
            // Clean previous references and listeners if necessary
            if (this.readerEngine != null)
                this.readerEngine.setNavigationManager(null);
            this.readerEngine = readerEngine;

            if (this.readerEngine != null)
            {
                this.readerEngine.setNavigationManager(this);

                if (navigators == null)
                    initNavigators();
                for (INavigator navigator : navigators.values())
                    if (navigator != null)
                        navigator.setAnimationCallback(this.readerEngine);
            }
        }
    }

    // INavigationManager
    @Override
    public void reset()
    {
        // Marks the container as navigating and stops the navigator, but leaves it selected.
        readerEngine.getCurrentLayoutContainer().setNavigating(true);
        if (currentNavigator != null)
            currentNavigator.stop();
    }

    @Override
    public void setMotionEnabled(boolean display)
    {
        startNavigation(display, null);
    }

    /**
     * Marks the container as navigating and passes display and the callback to the navigator; with
     * display false the navigator is also deselected. setMotionEnabled calls this with a null
     * callback.
     */
    @Override
    public void startNavigation(boolean display, NavigationCallback callback)
    {
        readerEngine.getCurrentLayoutContainer().setNavigating(true);

        if (currentNavigator != null)
        {
            currentNavigator.setListener(display, callback);
            if (!display)
                currentNavigator = null;
        }

        if (readerEngine != null)
            readerEngine.redrawCurrentContainer();

        // Both controls are switched off through their visibility setters and then hidden. The
        // target is cleared last, so a new hit test is needed before navigate can start again.
        if (navigationBar != null)
        {
            setSnapEnabled(false);
            navigationBar.hide();
        }
        if (backwardControl != null)
        {
            setAnimated(false);
            backwardControl.hide();
        }
        currentMotion = null;
    }

    /**
     * Only non-empty names with exactly two values are handled, compared case-insensitively. "730"
     * starts a zoom with a container and a point; "711" and "712" both navigate with a direction
     * and the keep-scale flag. Values of other types throw ClassCastException.
     */
    @Override
    public void logEvent(String eventName, Object... values)
    {
        if (!eventName.equalsIgnoreCase("") && values.length == 2)
        {
            if (eventName.equalsIgnoreCase("730"))
            {
                startZoom((LayoutContainer) values[0], (Point2) values[1]);
            } else if (eventName.equalsIgnoreCase("711"))
            {
                navigate((Direction) values[0], (Boolean) values[1]);
            } else if (eventName.equalsIgnoreCase("712"))
            {
                navigate((Direction) values[0], (Boolean) values[1]);
            }
        }
    }

    public void navigate(Direction direction, boolean keepDezoomRatio)
    {
        NavigationTarget target = getCurrentTarget();

        if (target != null && currentNavigator != null)
        {
            // The navigator inherits the container's current scale before starting. Nothing starts
            // unless a navigator is selected.
            if (keepDezoomRatio)
            {
                // The scale is taken from the view's current container, which may differ from the
                // target's container used below.
                LayoutContainer currentLayoutContainer = readerEngine.getCurrentLayoutContainer();
                currentNavigator.setScale(currentLayoutContainer.getScale());
            }

            readerEngine.getCurrentLayoutContainer().setNavigating(true);
            // Passes the target's own container and its page label to the navigator.
            currentNavigator.start(target.getContainer(), target, direction, target.getPage().getLabel());
        }
    }

    public void startZoom(LayoutContainer layoutContainer, Point2 location)
    {
        // Always switches to the "730" navigator, replacing any selection, and starts it at the
        // given point with the current container's maximum zoom as scale; no target is needed.
        currentNavigator = navigators.get("730");
        if (currentNavigator != null)
        {
            LayoutContainer currentLayoutContainer = readerEngine.getCurrentLayoutContainer();
            currentNavigator.setScale(currentLayoutContainer.getZoomMax());
            currentNavigator.start(layoutContainer, location);
        }
    }

    @Override
    public void loadPageGroup(String label, List<ReadingMotion> imageUrls)
    {
        if (currentNavigator != null)
            currentNavigator.loadPages(label, imageUrls);
    }

    @Override
    public void setViewRect(Rect rect)
    {
        if (currentNavigator != null)
            currentNavigator.setViewRect(rect);
    }

    // NavigationControlListener
    @Override
    public void onNavigationStarted(Object control)
    {
        // An event whose control is the backward control's view navigates backward, keeping the
        // current scale, when no container animation runs. Any other control is treated as the
        // navigation bar: horizontal documents call prepare, and vertical ones call reset.
        if (backwardControl != null && control == backwardControl.getView())
        {
            if (isIdle())
            {
                navigate(Direction.BACKWARD, true);
            }
        } else if (navigationBar != null)
        {
            if (isAnimating() && isNavigationAvailable())
            {
                readerEngine.getCurrentLayoutContainer().setNavigating(true);
                if (!readerEngine.getAveDocument().isVertical())
                    currentNavigator.prepare();
                else
                    currentNavigator.reset();
            }
        }
    }

    @Override
    public void onNavigationChanged(Object control)
    {
        // Same routing as onNavigationStarted, with prepare and reset swapped by orientation:
        // horizontal documents reset, and vertical ones prepare.
        if (backwardControl != null && control == backwardControl.getView())
        {
            if (isIdle())
            {
                navigate(Direction.BACKWARD, true);
            }
        } else if (navigationBar != null)
        {
            if (isAnimating() && isNavigationAvailable())
            {
                readerEngine.getCurrentLayoutContainer().setNavigating(true);
                if (!readerEngine.getAveDocument().isVertical())
                    currentNavigator.reset();
                else
                    currentNavigator.prepare();
            }
        }
    }

    @Override
    public void onNavigationEnded(Object control)
    {
        // For the backward control this shows the bar, moves the navigator to the target's page
        // index in the current container, then finishes it. For the bar it only finishes. Any
        // other control does nothing.
        if (control == backwardControl.getView())
        {
            if (isIdle())
            {
                setSnapEnabled(true);
                currentNavigator.navigateTo(readerEngine.getCurrentLayoutContainer(), null, currentMotion.getPageIndex());
                currentNavigator.finish();
            }
        } else if (control == navigationBar.getView())
        {
            if (isNavigationAvailable())
            {
                currentNavigator.finish();
            }
        }
    }

    @Override
    public void onPageTurnStarted()
    {
        // A page turn advances the navigator when it starts and resumes it when it ends, both only
        // while navigation is available.
        if (isNavigationAvailable())
            currentNavigator.goNext();
    }

    @Override
    public void onPageTurnEnded()
    {
        if (isNavigationAvailable())
            currentNavigator.resume();
    }

    @Override
    public void onNavigationCancelled()
    {
        // After a cancel, the bar is shown again only when no container animation runs and the
        // navigator has stopped.
        if (isIdle() && currentNavigator != null && currentNavigator.isStopped())
            setSnapEnabled(true);
    }

    @Override
    public void onNavigationReset()
    {
        // Opens the reflow activity only while the navigator is active and a reflow controller
        // with its own navigator is present.
        if (currentNavigator.isActive() && reflowController != null && reflowController.getNavigator() != null)
            reflowController.openReflowActivity();
    }

    @Override
    public void onNavigationStopped(Object control)
    {
        // Both branches end in setMotionEnabled(true), which keeps the navigator but hides both
        // controls and clears the target.
        if (backwardControl != null && control == backwardControl.getView())
        {
            if (isIdle())
            {
                setMotionEnabled(true);
            }
        } else if (navigationBar != null)
        {
            if (isAnimating() && isNavigationAvailable())
            {
                setMotionEnabled(true);
            }
        }
    }

    // NavigationControl
    @Override
    public void setAnimated(boolean display)
    {
        // Showing the backward control first hides a visible bar, so the two are never turned on
        // together here.
        if (display && navigationBar != null && navigationBar.isVisible())
            navigationBar.setVisible(false);

        if (backwardControl != null)
            backwardControl.setVisible(display);
    }

    @Override
    public boolean isSnapEnabled()
    {
        // The snap state is the bar's visibility, and isNavigating below is the backward control's
        // visibility.
        return navigationBar != null && navigationBar.isVisible();
    }

    @Override
    public void setSnapEnabled(boolean display)
    {
        // The mirror of setAnimated: showing the bar first hides a visible backward control.
        if (display && backwardControl != null && backwardControl.isVisible())
            backwardControl.setVisible(false);

        if (navigationBar != null)
            navigationBar.setVisible(display);
    }

    @Override
    public boolean isNavigating()
    {
        return backwardControl != null && backwardControl.isVisible();
    }

    // NavigationBar
    public void updateNavigationBar()
    {
        // Refreshes which bar items are enabled from the navigator's state; with no navigator or
        // no bar, everything falls back to resetNavigationBar.
        if (currentNavigator != null && navigationBar != null)
        {
            boolean vertical = readerEngine.getAveDocument().isVertical();

            navigationBar.setItemEnabled(20, reflowController != null && reflowController.canNavigate());
            // Orientation swaps items 3 and 4: in a vertical document item 4 follows canGoNext and
            // item 3 follows canGoPrevious, and a horizontal document uses the opposite pairing.
            navigationBar.setItemEnabled(vertical ? 4 : 3, currentNavigator.canGoNext());
            navigationBar.setItemEnabled(!vertical ? 4 : 3, currentNavigator.canGoPrevious());
            navigationBar.setItemEnabled(10, currentNavigator.isAtEnd());
            navigationBar.setItemEnabled(11, currentNavigator.isAtStart());
        } else
            resetNavigationBar();
    }

    /**
     * Disables the same five items that updateNavigationBar sets.
     */
    private void resetNavigationBar()
    {
        if (navigationBar != null)
        {
            navigationBar.setItemEnabled(20, false);
            navigationBar.setItemEnabled(3, false);
            navigationBar.setItemEnabled(4, false);
            navigationBar.setItemEnabled(10, false);
            navigationBar.setItemEnabled(11, false);
        }
    }

    public void selectNavigator()
    {
        // With guided navigation off the previous selection is kept. With it on, a label missing
        // from the map sets the selection to null.
        if (readerEngine.getAveDocument().getSettings().isGuidedNavigationActivated())
        {
            currentNavigator = navigators.get(getCurrentTarget().getPage().getLabel());

            if (currentNavigator != null)
                currentNavigator.setContainer(getCurrentTarget().getContainer());
        }
    }

    /**
     * Reset current motion
     */
    public void resetMotion()
    {
        // Also hides the backward control and deselects the navigator.
        currentMotion = null;

        setAnimated(false);
        currentNavigator = null;
    }

    /**
     * The contract both controls meet. getView identifies which control sent a listener callback,
     * and that check compares references.
     */
    public interface NavigationControl
    {
        void setListener(INavigationBarListener listener);

        void setVisible(boolean display);

        void setItemEnabled(int action, boolean enabled);

        public View getView();

        void hide();

        boolean isVisible();
    }

    /**
     * Dispatched through the event bus; passes the navigator's current page to a ModelCallback
     * only when it is a different object from the last one reported.
     */
    EventHandler1<ModelCallback> navigationStateListener = new EventHandler1<ModelCallback>(ModelCallback.class)
    {

        @Override
        public void handle(ModelCallback contentListener)
        {
            ReadingMotion readingMotion = currentNavigator.getCurrentPage();

            if (readingMotion != currentState)
            {
                contentListener.onModelReady(readingMotion);
                currentState = readingMotion;
            }
        }
    };

    @Override
    public void goToNextPage()
    {
        // Notifies listeners first, then refreshes the bar items before deciding whether to show
        // the bar.
        EventBus.getInstance().dispatch(navigationStateListener);
        updateNavigationBar();

        ReadingMotion readingMotion = currentNavigator.getCurrentPage();

        // The bar is shown only for pages labelled "711" or "712", and only when the flag set by
        // setLocked is true.
        if (readingMotion != null && (readingMotion.getLabel().equals("711") || readingMotion.getLabel().equals("712")))
        {
            if (canNavigate())
                setSnapEnabled(true);
        }
    }

    @Override
    public void goToPreviousPage()
    {
        // Previous-page and cancel requests are forwarded only when a navigator is selected.
        if (currentNavigator != null)
            currentNavigator.cleanup();
    }

    @Override
    public void cancelNavigation()
    {
        if (currentNavigator != null)
            currentNavigator.release();
    }

    @Override
    public boolean containsPoint(LayoutContainer container, Rect viewRect, Point2 normalizedPosition, Size pageSize)
    {
        // The hit test at a normalized position becomes the current target, which selects a
        // navigator or resets the motion; the method returns whether any target was found.
        setCurrentMotion(NavigationTargetFinder.findTargetAt(container, viewRect, normalizedPosition, pageSize));
        return getCurrentTarget() != null;
    }

    @Override
    public NavigationTarget findNavigationTarget(LayoutContainer container, Rect viewRect, Rect normalizedViewRect, Size pageSize)
    {
        // The same as containsPoint, but it picks the best target for a view rectangle and returns
        // it, or null.
        setCurrentMotion(NavigationTargetFinder.findBestTarget(container, viewRect, normalizedViewRect, pageSize));
        return getCurrentTarget();
    }
}
