package com.ralvavan.utils;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch feedback for buttons drawn from images: a colour filter is laid on the button while it is
 * pressed.
 */
public class ButtonUtils {

    /** The default pressed filter: a grey tint. */
    private static final int PRESSED_COLOR = 0xFF999999;

    /**
     * @return a listener that greys the button while it is pressed
     */
    public static View.OnTouchListener getFilterTouchListener() {
        return getFilterTouchListener(new PorterDuffColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * @return a listener that lays the filter on the button while it is pressed
     */
    public static View.OnTouchListener getFilterTouchListener(ColorFilter pressedFilter) {
        return getFilterTouchListener(null, pressedFilter);
    }

    /**
     * @return a listener that lays the pressed filter on the button while it is pressed and the
     * normal filter (null for none) otherwise
     */
    public static View.OnTouchListener getFilterTouchListener(final ColorFilter normalFilter, final ColorFilter pressedFilter) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        applyFilter(view, pressedFilter);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        applyFilter(view, normalFilter);
                        break;
                    default:
                        break;
                }
                // The touch still goes on to the view's click handling.
                return false;
            }
        };
    }

    private static void applyFilter(View view, ColorFilter filter) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(filter);
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setColorFilter(filter);
        }
        view.invalidate();
    }
}
