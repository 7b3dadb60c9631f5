package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NavigationCallback;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.List;

/**
 * Interface to navigate through reading motion<br/>
 * It needs appropriate {@link INavigationManager} to work properly
 */
public interface INavigator {

    /**
     * Set the scale this navigator works with. This interface enforces no range on it.
     */
    void setScale(double scale);

    /**
     * Provide the reader view this navigator is tied to for its animation callbacks.
     */
    void setAnimationCallback(ReaderView readerView);
    /**
     * Set only the container. navigateTo sets the container together with a point and a zone
     * index.
     */
    void setContainer(LayoutContainer container);

    /**
     * Set this navigator container, the point on which it is done and a zone index
     * @param container the container to set
     * @param point the point on which the navigation occured
     * @param zoneIndex the index of the zone
     */
    void navigateTo(@NonNull LayoutContainer container, @Nullable Constants.Point2 point, int zoneIndex);
    /**
     * Start the navigation of the type corresponding to the underlying navigator
     */
    void start(LayoutContainer container, Object... data);

    /**
     * Notify this navigator the rect of the view shown to the user<br/>
     * @param viewRect
     */
    void setViewRect(Constants.Rect viewRect);

    /**
     * Notify this navigator of the corresponding navigation manager
     * @param manager
     */
    void setManager(INavigationManager manager);

    /**
     * This navigator will analyse the provided reading motions
     * @param defaultMediaId default media id of the provided pages or chapter
     * @param pages pages to analyse
     */
    void loadPages(String defaultMediaId, List<ReadingMotion> pages);

    /**
     * Register a listener for this navigator
     * @param isAnimated if the navigation should be animated
     * @param listener the listener to be notified when navigation occurs
     */
    void setListener(boolean isAnimated, NavigationCallback listener);

    /**
     * Whether the navigation is running or not
     *
     * @return boolean value stating whether the navigator is active or not
     */
    boolean isActive();

    /**
     * Whether the navigator is paused or not
     *
     * @return boolean value indicating whether the navigation is paused or not
     */
    boolean isPaused();

    /**
     * Stop any navigation-related process such as animation
     */
    void stop();

    /**
     * Whether the navigator is stopped or not
     *
     * @return boolean value stating if navigation is stopped or not
     */
    boolean isStopped();

    /**
     * Pause this navigator
     */
    void pause();

    /**
     * Resume this navigator
     */
    void resume();

    /**
     * Forwards the navigation for simple btn click navigation
     */
    void goNext();

    /**
     * Whether the current navigation allows "next step" btn to be enabled or not
     *
     * @return boolean value stating whether the next button should be enabled or not
     */
    boolean canGoNext();

    /**
     * Whether the current navigation allows "previous step" btn to be enabled or not
     *
     * @return boolean value indicating whether the previous btn should be enabled or not
     */
    boolean canGoPrevious();

    /**
     * Whether we are at the very beginning of the element pile
     *
     * @return position in the page
     */
    boolean isAtStart();

    /**
     * Whether we are at the very end of the element pile
     *
     * @return position in the page
     */
    boolean isAtEnd();

    /**
     * Flag indicating if the navigation is animating or not
     *
     * @return boolean value indicating whether the navigation is animating or not
     */
    boolean isAnimating();

    /**
     * Goes back for simple btn click navigation
     */
    void goPrevious();

    /**
     * Hard reset, leaving the navigator ready for next navigations
     */
    void reset();

    /**
     * Prepare navigation to support start of animation
     */
    void prepare();

    /**
     * Finish the navigation
     */
    void finish();

    /**
     * Whether the navigation is finished or not
     *
     * @return status of flag
     */
    boolean isFinished();

    /**
     * Gets the current page to navigate
     */
    ReadingMotion getCurrentPage();

    /**
     * Gets the element the navigation will occur upon
     *
     * @return the element
     */
    ReadingZone getCurrentElement();

    /**
     * Get elements to navigate through for current page
     *
     * @return the list of elements for current page
     */
    List<ReadingZone> getElements();

    /**
     * Called to cleanup any resource created during the navigation
     */
    void cleanup();

    /**
     * Release everything
     */
    void release();

}
