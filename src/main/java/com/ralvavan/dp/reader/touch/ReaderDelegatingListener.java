/*
 * Answers the event well's scroll and touch queries by returning or running the matching
 * ReaderView method, with no logic of its own; onTouch does nothing.
 */
package com.ralvavan.dp.reader.touch;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NullNavigationListener;

/**
 * Delegate touch events related handling from the EventWellLayout to the ReaderView instance.
 */
public class ReaderDelegatingListener
    extends NullNavigationListener
    implements EventWellLayout.TouchListener
{
    /** The reader receiving the delegated calls. */
    protected ReaderView reader;

    /** Constructor. */
    public ReaderDelegatingListener (ReaderView reader)
    {
        // reader must be non-null, since every delegating method dereferences it without a check.
        this.reader = reader;
    }

    @Override
    public boolean canScrollForward (LayoutContainer container, float distanceX)
    {
        // Forward scrolling is allowed exactly when onContainerFling returns true for this
        // container and distance.
        return reader.onContainerFling(container, distanceX);
    }

    @Override
    public boolean canScrollBackward (LayoutContainer container, float distanceX)
    {
        return reader.isEndOfReadingOffscreen(container, distanceX);
    }

    @Override
    public void onTouchReset ()
    {
        reader.settleEndOfReadingView();
    }

    @Override
    public boolean isTouchInside (float x, float y)
    {
        // Whether a point counts as inside is decided by the reader's onSwipeGesture.
        return reader.onSwipeGesture(x, y);
    }

    @Override
    public void onTouch (ITouchEventWell container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
    }
}
