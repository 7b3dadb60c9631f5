package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NavigationCallback;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;

import java.util.List;

/**
 * Interface to manage navigation around 'ReadingMotion' elements.
 */
public interface INavigationManager extends INavigationBarListener
{

    /**
     * Return the mode in which this navigation manager performs navigation
     */
    int getNavigationMode();

    /**
     * Find to which page and element index the provided screen rects correspond,
     * and return the result wrapped into a dedicated NavigationTarget object
     *
     * @param container             container within which we want to find the target
     * @param containerScreenRect   rect where the container is in the screen
     * @param contentScreenRect      part of the content that is shown in the screen
     * @param contentSize           offset applied to the found target
     */
    NavigationTarget findNavigationTarget(LayoutContainer container, Constants.Rect containerScreenRect, Constants.Rect contentScreenRect, Constants.Size contentSize);

    /**
     * Define the rectangle that contains the view
     *
     * @param viewRect      the rect encompassing this view
     */
    void setViewRect(Constants.Rect viewRect);

    /**
     * Load the provided reading motion objects to navigate in the given default
     * media id.
     */
    void loadPageGroup(String defaultMediaId, List<ReadingMotion> pages);

    /**
     * Log an event under the given tag with any number of extra values. The data array may be
     * empty.
     */
    void logEvent(String tag, Object... data);

    /**
     * Enable or disable all motion related gestures
     *
     * @param enabled if we want to enable motion
     */
    void setMotionEnabled(boolean enabled);

    /**
     * Start to navigate
     *
     * @param forward navigation flag
     * @param listener callback of the navigation
     */
    void startNavigation(boolean forward, NavigationCallback listener);

    /**
     * Whether the provided point is located on the navigation zone or
     * not.
     *
     * @param point the point
     * @return true if it is, on false if not
     */
    boolean containsPoint(LayoutContainer container, Constants.Rect containerScreenRect, Constants.Point2 point, Constants.Size contentSize);

    /**
     * Get the navigator used by the manager
     *
     * @return the navigator, null if none was set
     */
    INavigator getNavigator();

    /**
     * Whether a navigation animation is running
     *
     * @return the animating state
     */
    boolean isAnimating();

    /**
     * Set the animated state
     *
     * @param animated if the next navigation has to be animated or not
     */
    void setAnimated(boolean animated);

    /**
     * Set if the zone is able to be snapped
     *
     * @param snapEnabled snap enabled state
     */
    void setSnapEnabled(boolean snapEnabled);

    /**
     * Return whether navigation is locked or not
     *
     * @return if navigation is locked or not
     */
    boolean isLocked();

    /**
     * Return whether the zone can be snapped, the state set through setSnapEnabled.
     */
    boolean isSnapEnabled();

    /**
     * Return the current reading motion target (if any)
     *
     * @return current target, null if none available
     */
    NavigationTarget getCurrentTarget();

    /**
     * Return the current reading motion
     *
     * @return current motion, null if not any
     */
    ReadingMotion getCurrentPage();

    /**
     * Set the current reading motion to the default one
     */
    void reset();

    /**
     * Indicate whether we are currently navigating or not
     *
     * @return the navigating state
     */
    boolean isNavigating();

    /**
     * Apply the next single step navigation
     */
    void goToNextPage();

    /**
     * Unapply the last single step navigation
     */
    void goToPreviousPage();

    /**
     * Cancel the current navigation (if any)
     */
    void cancelNavigation();

    /**
     * Whether navigating is possible
     *
     * @return navigation state
     */
    boolean canNavigate();

    /**
     * Lock or unlock navigation, the state read back by isLocked. Despite its field-style name,
     * the parameter is only the new locked state.
     */
    void setLocked(boolean mLocked);
}
