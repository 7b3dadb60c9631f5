/*
 * Lets touch gestures interrupt or steer the reading-motion navigation. A scale or scroll starting
 * on an unlocked container stops the container's motion. If a navigation animation is running, it
 * also resets the manager and tells the ScrollStateCallback whether the interruption counts as
 * idle. During moves, a double tap resets a running navigation, logs the tap, or leaves it alone,
 * depending on the current motion's label. Scale and scroll gestures reset any running navigation,
 * and a scale also calls goPrevious on an animating navigator. Exceptions are printed and not
 * rethrown.
 */
package com.ralvavan.dp.reader.touch;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NullNavigationListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;

/**
 * Drives the reading-motion navigation from {@link ITouchEventWell} gestures.
 */
public class NavigationTouchListener
    extends NullNavigationListener
    implements EventWellLayout.TouchListener
{
    /** Notified when a scroll interrupts a running navigation. */
    public static interface ScrollStateCallback
    {
        /**
         * isIdle is true only when reflow is enabled, the mode equals ReflowSettings.READING_MODE_FIRST
         * and the interrupted motion's label is not "730".
         */
        void onScrollStateChanged (boolean isIdle);
    }

    /** Manages navigation. */
    private INavigationManager navigationManager;

    /** Reference on the activity. */
    private ReaderActivity activity;

    /** Scrolling state callback. */
    private ScrollStateCallback scrollCallback;

    /** Mode read from the reader settings. */
    private int pageState;

    /** Constructor. */
    public NavigationTouchListener (ReaderActivity activity, INavigationManager navigationManager, ScrollStateCallback callback)
    {
        this.navigationManager = navigationManager;
        this.activity = activity;

        // The reading mode is captured once here and compared in onTouchDown; a later settings
        // change is not picked up.
        this.pageState = activity.getReaderController().getDisplaySettings().getReadingMode();
        scrollCallback = callback;
    }

    @Override
    public void onTouchDown (LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
        try
        {
            if (!container.isScrollLocked()
                && (type.equals(ITouchEventWell.GestureType.Scale) || type.equals(ITouchEventWell.GestureType.ScrollHorizontal) || type
                    .equals(ITouchEventWell.GestureType.ScrollVertical)))
            {

                // The container's own motion stops on every qualifying gesture, even when no
                // navigation is animating.
                container.stopMotion();

                if (navigationManager.isAnimating()) // if Navigation animation is running
                {
                    // The current motion is read before reset so its label can still be checked
                    // after the manager is cleared.
                    ReadingMotion currentReadingMotion = navigationManager.getCurrentPage();

                    // Reset navigation manager current navigation.
                    navigationManager.reset();

                    // With a null callback the navigation is still reset, but no one is notified.
                    if (scrollCallback != null)
                    {
                        // The reflow flag is read live from the controller here, unlike pageState,
                        // which was fixed at construction.
                        if (activity.getReaderController().getReflowOptions().isReflowEnabled() && pageState == ReflowSettings.READING_MODE_FIRST
                            && currentReadingMotion != null && !currentReadingMotion
                            .getLabel().equals("730"))
                        {
                            scrollCallback.onScrollStateChanged(true);
                        }
                        else
                        {
                            scrollCallback.onScrollStateChanged(false);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchMove (LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction,
                             Constants.Point2 point)
    {
        try
        {
            // Double tap
            if (type.equals(ITouchEventWell.GestureType.DoubleTap))
            {
                // While animating, labels 711 and 712 reset the navigation, label 730 logs the
                // point only if it falls in the container, and any other label is ignored.
                if (navigationManager.isAnimating())
                { // if Navigation animation is running
                    ReadingMotion currentReadingMotion = navigationManager.getCurrentPage();

                    if (currentReadingMotion != null)
                    {
                        if (currentReadingMotion.getLabel()
                            .equals("711"))
                        {
                            navigationManager.reset();
                        }
                        else if (currentReadingMotion.getLabel().equals("730"))
                        {
                            if (container.contains(point))
                            {
                                navigationManager.logEvent(currentReadingMotion.getLabel(), container, point);
                            }
                        }
                        else if (currentReadingMotion.getLabel().equals("712"))
                        {
                            navigationManager.reset();
                        }
                    }
                }
                else
                {
                    // When idle, a double tap outside the container is ignored.
                    if (container.contains(point))
                    {
                        ReadingMotion currentReadingMotion = navigationManager.getCurrentPage();

                        if (currentReadingMotion != null)
                        {
                            // Label 730 logs the tap position against the container; any other
                            // label logs with Direction.NONE and a false flag.
                            if (!currentReadingMotion.getLabel().equals("730"))
                            {
                                navigationManager.logEvent(currentReadingMotion.getLabel(), SmartNavigator.Direction.NONE, false);
                            }
                            else
                            {
                                navigationManager.logEvent(currentReadingMotion.getLabel(), container, point);
                            }
                        }
                    }
                }
            }
            else if (type.equals(ITouchEventWell.GestureType.Scale)
                     || type.equals(ITouchEventWell.GestureType.ScrollHorizontal)
                     || type.equals(ITouchEventWell.GestureType.ScrollVertical))
            {

                // Any scale or scroll during a move cancels the running navigation, as onTouchDown
                // does.
                if (navigationManager.isAnimating())
                { // if Navigation animation is running
                    // Reset navigation manager current navigation.
                    navigationManager.reset();
                }

                if (type.equals(ITouchEventWell.GestureType.Scale))
                {
                    // The null check covers a manager with no navigator; goPrevious is called only
                    // while that navigator animates.
                    if (navigationManager.getNavigator() != null && navigationManager.getNavigator().isAnimating())
                    {
                        navigationManager.getNavigator().goPrevious();
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouch (ITouchEventWell wall, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
    }
}
