package com.ralvavan.framework.utils.widgets.slidingpanel;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import com.ralvavan.framework.utils.widgets.sliding.ShadowSlidingView;

/**
 * A panel that slides in from a side of the screen: the shadowed sliding view, with one slide
 * listener told when it opens or closes.
 */
public class SlidingPanel extends ShadowSlidingView
{
    /**
     * Told when the panel opens (true) or closes (false).
     */
    public interface OnSlideListener
    {
        void onSlideStateChanged(boolean open);
    }

    private OnSlideListener slideListener;

    public SlidingPanel(Context context)
    {
        this(context, null);
    }

    public SlidingPanel(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        addListener(new OnStateChangeListener()
        {
            @Override
            public void onStateChanged(boolean opened)
            {
                if (slideListener != null)
                {
                    slideListener.onSlideStateChanged(opened);
                }
            }
        });
    }

    @Override
    public void setOpened(boolean open, boolean animate, boolean force)
    {
        boolean changed = open != isOpen || force;
        super.setOpened(open, animate, force);
        if (changed)
        {
            onStateChanged(open, animate, Looper.myLooper() == Looper.getMainLooper());
        }
    }

    /**
     * Called after the panel has been opened (shown true) or closed; subclasses override it to
     * follow the state. Does nothing here.
     *
     * @param animated whether the panel slides
     * @param fromUIThread whether the change was made on the main thread
     */
    public void onStateChanged(boolean shown, boolean animated, boolean fromUIThread)
    {
    }

    /**
     * Sets the slide listener, replacing the previous one; null removes it.
     */
    public void setSlideListener(OnSlideListener listener)
    {
        slideListener = listener;
    }
}
