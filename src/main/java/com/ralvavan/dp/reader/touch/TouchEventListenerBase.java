package com.ralvavan.dp.reader.touch;

import android.view.GestureDetector;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NullNavigationListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Base for touch listeners that pass single taps to a gesture listener.
 */
public abstract class TouchEventListenerBase
    extends NullNavigationListener
    implements EventWellLayout.TouchListener
{
    /**
     * Allows outsiders to prevent calling the listener on certain conditions.
     */
    public static interface TapFilter
    {
        /**
         * Return false to drop the tap entirely: neither the gesture listener nor the subclass's
         * own tap handling runs.
         */
        boolean accept (LayoutContainer container, Constants.Point2 point);
    }

    /** Gesture listener, may be replaced through {@link #setListener}. */
    protected GestureDetector.OnGestureListener listener;

    /** Constructor. */
    public TouchEventListenerBase (GestureDetector.OnGestureListener listener)
    {
        this.listener = listener;
    }

    /**
     * May be set to null. Subclasses then skip the gesture listener and fall back to their own tap
     * handling.
     */
    public void setListener(GestureDetector.OnGestureListener listener)
    {
        this.listener = listener;
    }
}
