package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A panel that slides in from a side of the screen: the shadowed sliding view, whose listeners
 * the reader's bars register under their own names.
 */
public class SlidingPanel extends ShadowSlidingView
{
    /**
     * Told when the panel opens or closes.
     */
    public interface PanelListener
    {
        void onPanelStateChanged(boolean open);
    }

    /**
     * Told when the panel opens or closes.
     */
    public interface SlidingStateListener
    {
        void onStateChanged(boolean open);
    }

    public SlidingPanel(Context context)
    {
        super(context);
    }

    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void addPanelListener(final PanelListener listener)
    {
        addListener(new OnStateChangeListener()
        {
            @Override
            public void onStateChanged(boolean opened)
            {
                listener.onPanelStateChanged(opened);
            }
        });
    }

    /**
     * Adds a listener told under the sliding layout's name when the panel opens or closes.
     */
    public void setSlideListener(final SlidingLayout.OnSlideListener listener)
    {
        addListener(new OnStateChangeListener()
        {
            @Override
            public void onStateChanged(boolean opened)
            {
                listener.onSlide(opened);
            }
        });
    }

    public void addSlidingStateListener(final SlidingStateListener listener)
    {
        addListener(new OnStateChangeListener()
        {
            @Override
            public void onStateChanged(boolean opened)
            {
                listener.onStateChanged(opened);
            }
        });
    }
}
