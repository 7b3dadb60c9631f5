package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.glasspane.StackLayout;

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
     * Layout parameters with the role of the child; the reader's help panel carries them into the
     * glasspane, which lays a CONTENT child out in the room its edge bars leave.
     */
    public static class LayoutParams extends StackLayout.StackLayoutParams
    {
        public enum Role
        {
            CONTENT
        }

        public final Role role;

        public LayoutParams(int width, int height, Role role)
        {
            super(width, height, StackLayout.StackLayoutParams.StackSide.CONTENT);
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
