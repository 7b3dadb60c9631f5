package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout of sliding parts: its children say by their layout parameters which role they play,
 * and a slide listener is told when a part is shown or hidden.
 */
public class SlidingLayout extends FrameLayout
{
    /**
     * Told when the sliding part is shown (true) or hidden (false).
     */
    public interface OnSlideListener
    {
        void onSlide(boolean shown);
    }

    /**
     * Layout parameters with the role of the child.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams
    {
        public enum Role
        {
            CONTENT
        }

        public final Role role;

        public LayoutParams(int width, int height, Role role)
        {
            super(width, height);
            this.role = role;
        }
    }

    public SlidingLayout(Context context)
    {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
