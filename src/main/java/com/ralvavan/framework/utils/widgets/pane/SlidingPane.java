package com.ralvavan.framework.utils.widgets.pane;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.framework.utils.widgets.sliding.SlidingLayout;
import com.ralvavan.framework.utils.widgets.slidingpanel.SlidingPanel;

/**
 * A pane that slides in from a side of the screen: the sliding panel, whose slide listener may
 * also be given under the sliding layout's name.
 */
public class SlidingPane extends SlidingPanel
{
    public SlidingPane(Context context)
    {
        this(context, null);
    }

    public SlidingPane(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingPane(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the slide listener, replacing the previous one; null removes it.
     */
    public void setSlideListener(final SlidingLayout.OnSlideListener listener)
    {
        setSlideListener(listener == null ? null : new SlidingPanel.OnSlideListener()
        {
            @Override
            public void onSlideStateChanged(boolean open)
            {
                listener.onSlide(open);
            }
        });
    }
}
