/*
 * Keeps reflow styling and layout in step with touch gestures. When a scale or scroll starts, it
 * turns layout off and refreshes. If a navigation target page exists and reflow is not locked, it
 * points style and layout at the current section's title, pushing that title to the activity only
 * when it changes. During moves, double tap, long press, touch-up and scroll gestures switch style
 * and layout on or off in the ReflowManager, and a confirmed single tap turns styling off and
 * either refreshes or re-targets the layout. currentSelection and selecting carry state between
 * calls; exceptions are printed and not rethrown.
 */
package com.ralvavan.dp.reader.touch;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NullNavigationListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflow.ReflowManager;
import com.ralvavan.utils.DisplayStateType;

/**
 * Applies reflow styling and selection from {@link ITouchEventWell} gestures.
 */
public class ReflowTouchListener
    extends NullNavigationListener
    implements EventWellLayout.TouchListener
{
    /** Applies style and layout to the reflow text. */
    protected ReflowManager reflowController;

    /** Gives the reflow text of the current section. */
    protected ReflowController reflowSelection;

    /** Navigation of the reader. */
    protected INavigationManager navigationManager;

    /** The reader activity. */
    protected ReaderActivity activity;

    /** Currently selected reflow text. */
    protected String currentSelection = "";

    /** Whether a selection is running. */
    protected boolean selecting = false;

    /** Constructor. */
    public ReflowTouchListener (ReaderActivity activity, ReflowManager reflowController,
                               ReflowController reflowSelection,
                               INavigationManager navigationManager)
    {
        this.reflowController = reflowController;
        this.reflowSelection = reflowSelection;
        this.activity = activity;

        this.navigationManager = navigationManager;
    }

    @Override
    public void onTouchDown (LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
        try
        {
            if (!container.isScrollLocked()
                && (type.equals(ITouchEventWell.GestureType.Scale) || type.equals(ITouchEventWell.GestureType.ScrollHorizontal) || type.equals(ITouchEventWell.GestureType.ScrollVertical)))
            {

                // Layout is turned off on every qualifying gesture start, before the early return
                // below, so it stays off even when styling is left as it was.
                reflowController.setLayoutEnabled(false);
                // In adding mode the ADDING display state is set before refreshLayout runs.
                if (activity.isInAddingMode())
                {
                    reflowController.setDisplayState(DisplayStateType.ADDING);
                }

                // Refresh the layout.
                reflowController.refreshLayout();

                // With no target page, or with reflow locked, the else branch switches styling
                // off.
                if (navigationManager.getCurrentTarget() != null && navigationManager.getCurrentTarget().getPage() != null && !activity.isReflowLocked())
                {

                    ReadingMotion currentReadingMotion = navigationManager.getCurrentTarget().getPage();

                    // When the selection has no reflow layout or no items, the method returns with
                    // styling neither enabled nor disabled, keeping its previous state.
                    if (!reflowSelection.isReflowLayout() || !reflowSelection.hasItems()
                        || activity.isReflowLocked() || currentReadingMotion == null)
                    {
                        return;
                    }

                    reflowController.setStyleEnabled(true);

                    // The section is set from the current motion before its title is read.
                    reflowSelection.setSection(currentReadingMotion);
                    // Send the current section text to the controller.
                    String currentSongTitle = reflowSelection.getTitle();

                    // Comparing with currentSelection avoids re-sending the same title; since it
                    // starts empty, the first non-empty title is always sent.
                    if (!currentSelection.equals(currentSongTitle))
                    {
                        currentSelection = currentSongTitle;
                        activity.setCurrentSelection(currentSelection);
                        reflowController.setStyleTarget(currentSelection);
                        reflowController.setLayoutTarget(currentSelection);
                    }
                }
                else
                {
                    reflowController.setStyleEnabled(false);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On Touch Move flux.
     */
    @Override
    public void onTouchMove (LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction,
                             Constants.Point2 point)
    {
        try
        {
            // Double tap
            if (type.equals(ITouchEventWell.GestureType.DoubleTap))
            {
                // In adding mode a double tap sets the ADDING display state before any other step.
                if (activity.isInAddingMode())
                {
                    reflowController.setDisplayState(DisplayStateType.ADDING);
                }

                // While navigation animates, labels 711 and 712 turn styling off and other labels
                // leave it unchanged. When idle, a tap inside the container with reflow enabled
                // targets the current title and turns styling on.
                if (navigationManager.isAnimating())
                { // if Navigation animation is running

                    ReadingMotion currentReadingMotion = navigationManager.getCurrentPage();

                    if (currentReadingMotion != null)
                    {
                        if (currentReadingMotion.getLabel().equals(
                                                                   "711"))
                        {
                            reflowController.setStyleEnabled(false);
                        }
                        else if (currentReadingMotion.getLabel().equals(
                                                                        "712"))
                        {
                            reflowController.setStyleEnabled(false);
                        }
                    }
                }
                else
                {
                    if (container.contains(point) && reflowSelection.isReflowEnabled())
                    {
                        // This action has got some infoflow text, apply the style to it.
                        // Send the current section text to the controller.
                        currentSelection = reflowSelection.getTitle();

                        reflowController.setStyleTarget(currentSelection);
                        reflowController.setLayoutTarget(currentSelection);
                        reflowController.setStyleEnabled(true);

                    }
                }
                // Refresh the layout
                reflowController.refreshLayout();
            }
            else if (type.equals(ITouchEventWell.GestureType.LongPress))
            {
                // A long press inside the container with reflow enabled updates currentSelection
                // and, unless a selection is running, turns styling off and enables layout on that
                // title.
                if (container.contains(point) && reflowSelection.isReflowEnabled())
                {
                    // This action has got some infoflow text, apply the style to it.
                    // Send the current section text to the controller.
                    currentSelection = reflowSelection.getTitle();
                    if (!selecting)
                    {
                        reflowController.setStyleEnabled(false);
                        reflowController.setLayoutTarget(currentSelection);
                        reflowController.setLayoutEnabled(true);
                    }
                }
            }
            else if (type.equals(ITouchEventWell.GestureType.TouchUp))
            {
                // Touch-up ends any selection and turns layout off.
                selecting = false;
                reflowController.setLayoutEnabled(false);
            }
            else if (type.equals(ITouchEventWell.GestureType.Scale)
                     || type.equals(ITouchEventWell.GestureType.ScrollHorizontal)
                     || type.equals(ITouchEventWell.GestureType.ScrollVertical))
            {

                // Scale and scroll during a move repeat the layout-off, adding-state and refresh
                // steps of onTouchDown, but leave styling alone.
                reflowController.setLayoutEnabled(false);

                if (activity.isInAddingMode())
                {
                    reflowController.setDisplayState(DisplayStateType.ADDING);
                }

                // Refresh the layout
                reflowController.refreshLayout();

            }
            // Single tap
            if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)
                && !container.getNavigationManager().isLocked() && !container.getAnimationsManager().isAnimating()
                && !selecting)
            {

                // Disable styling.
                reflowController.setStyleEnabled(false);

                // With reflow off the tap only refreshes. With it on, the current title becomes
                // the selection and the layout target, and the activity is told even when the
                // title has not changed.
                if (!reflowSelection.isReflowEnabled())
                {
                    // Refresh the layout
                    reflowController.refreshLayout();
                }
                else
                {
                    currentSelection = reflowSelection.getTitle();

                    activity.setCurrentSelection(currentSelection);
                    reflowController.setLayoutTarget(currentSelection);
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
