/*
 * Connects touch gestures to the Glasspane overlay. A scale or scroll that starts on an unlocked
 * container makes the glasspane update its desired group. A confirmed single tap is first offered
 * to the gesture listener as a synthetic ACTION_UP MotionEvent; the glasspane's visibility is
 * toggled only when that listener does not consume it, and then all items are hidden. Page
 * sequence updates reach the glasspane as item 12, sent either with its state and a true flag or
 * with a false flag after a bar refresh. Exceptions in the touch handlers are printed and not
 * rethrown.
 */
package com.ralvavan.dp.reader.touch;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.PageSequenceState;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles {@link ITouchEventWell} events for the {@link Glasspane}.
 */
public class GlasspaneTapListener extends TouchEventListenerBase
{
    /** The glasspane. */
    private Glasspane glasspane;

    /** The reader activity. */
    private ReaderActivity activity;

    /** Mode read from the reader settings. */
    private int scaleState;

    /** Optional filter for taps. */
    private TapFilter tapFilter;

    /** Constructor. */
    public GlasspaneTapListener (ReaderActivity activity,
                                 Glasspane glasspane,
                                 GestureDetector.OnGestureListener listener, TapFilter tapFilter)
    {
        // The base class stores the gesture listener in the protected listener field used by the
        // handlers below.
        super(listener);

        this.activity = activity;
        this.glasspane = glasspane;

        // The reading mode is read once at construction; later settings changes do not reach this
        // listener.
        this.scaleState = activity.getReaderController().getDisplaySettings().getReadingMode();
        this.tapFilter = tapFilter;
    }

    @Override
    public void onTouchDown (LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
        try
        {
            // The listener check means no group update happens once setListener has cleared the
            // gesture listener.
            if (glasspane != null && listener != null
                && !container.isScrollLocked()
                && (type.equals(ITouchEventWell.GestureType.Scale) || type.equals(ITouchEventWell.GestureType.ScrollHorizontal) || type
                    .equals(ITouchEventWell.GestureType.ScrollVertical)))
            {
                glasspane.updateDesiredGroup();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTouchMove (LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction,
                             Constants.Point2 point)
    {
        try
        {
            // Taps are ignored while the container's navigation is locked or its animations run,
            // so a tap during a transition changes nothing.
            if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed) && !container.getNavigationManager().isLocked()
                && !container.getAnimationsManager().isAnimating())
            {
                container.invalidate();

                // Taps rejected by the filter are ignored.
                boolean redelegate = true;
                // A rejected tap leaves redelegate true, so visibility is not toggled, yet hideAll
                // below still runs.
                if (tapFilter == null || tapFilter.accept(container, point)) {
                    // Give the gesture listener the first chance to handle the tap.
                    redelegate = (listener != null && listener.onSingleTapUp(MotionEvent.obtain(
                                                                                                SystemClock.uptimeMillis(),
                                                                                                SystemClock.uptimeMillis(),
                                                                                                MotionEvent.ACTION_UP,
                                                                                                (float) point.x,
                                                                                                (float) point.y,
                                                                                                0)));
                }

                // redelegate is true only when the listener consumed the tap; a null listener or a
                // false return toggles the glasspane.
                if (!redelegate)
                {
                    glasspane.toggleVisibility();
                }

                // Runs for every confirmed tap that passed the lock and animation checks, after
                // any toggle.
                glasspane.hideAll();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives notification that a {@link PageSequenceState} needs to update the GlassPane.
     *
     * @see Glasspane#onItemEventFlags(int, boolean, boolean, Object)
     */
    @Override
    public void onGlassPaneUpdated (PageSequenceState glassPaneState)
    {
        // A state with a current page id gets the controller's translation and is sent with the
        // first flag true.
        if (glassPaneState != null && glassPaneState.getCurrentPageId() != null)
        {
            glassPaneState.setTranslation(activity.getReaderController().getTranslation());
            glasspane.onItemEventFlags(12, true, true, glassPaneState);
        }
        else
        {
            // Without a state or page id, bar 12 is refreshed first and then sent a new empty
            // state with the first flag false.
            List<Integer> keys = new ArrayList<Integer>();
            keys.add(Integer.valueOf(12));
            glasspane.refreshBarsFor(keys);

            glasspane.onItemEventFlags(12, false, true, new PageSequenceState());
        }
    }

    @Override
    public void onTouch (ITouchEventWell wall, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
    }
}
