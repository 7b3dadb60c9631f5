package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view that slides in from a side of the screen: the shadowed sliding view under the name the
 * reader's browsers extend.
 */
public class SlidingView extends ShadowSlidingView
{
    public SlidingView(Context context)
    {
        super(context);
    }

    public SlidingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
