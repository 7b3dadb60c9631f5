package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A scroll bar drawn over a scrolling view: a thin rounded thumb of the given size, along the
 * bottom edge (horizontal) or the right edge (vertical), placed by a value from 0 (start) to 1
 * (end). It shows when its value changes and hides after a moment, unless always visible.
 */
public class ScrollBarDrawable extends Drawable {

    private static final long HIDE_DELAY = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float thickness;
    private final float margin;

    private boolean vertical;
    private boolean alwaysVisible;
    private boolean visible;
    private int requestedSize;
    private int maxRight;
    private int maxBottom;
    private float value;

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            if (!alwaysVisible) {
                visible = false;
                invalidateSelf();
            }
        }
    };

    public ScrollBarDrawable(Context context, boolean vertical) {
        this.vertical = vertical;
        float density = context.getResources().getDisplayMetrics().density;
        thickness = 4 * density;
        margin = 2 * density;
        paint.setColor(Color.argb(140, 0, 0, 0));
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        invalidateSelf();
    }

    /**
     * @param shown true for the bar to be visible before its first value
     */
    public void shownAtStart(boolean shown) {
        visible = shown;
        if (shown) {
            scheduleHide();
        }
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
        if (alwaysVisible) {
            visible = true;
            unscheduleSelf(hider);
        }
        invalidateSelf();
    }

    /**
     * @param maxRight the width of the area the bar runs in
     */
    public void setMaxRight(int maxRight) {
        this.maxRight = maxRight;
    }

    /**
     * @param maxBottom the height of the area the bar runs in
     */
    public void setMaxBottom(int maxBottom) {
        this.maxBottom = maxBottom;
    }

    /**
     * @param size the length of the thumb, in pixels
     */
    public void setSize(int size) {
        this.requestedSize = size;
        invalidateSelf();
    }

    /**
     * @return the length of the thumb asked by setSize
     */
    public int getRequestedSize() {
        return requestedSize;
    }

    /**
     * @return the length of the thumb as drawn: the requested one, at most the track's length
     */
    public int getSize() {
        int track = vertical ? maxBottom : maxRight;
        return track > 0 ? Math.min(requestedSize, track) : requestedSize;
    }

    /**
     * @return true once a thumb length has been set
     */
    public boolean isSizeReady() {
        return requestedSize > 0;
    }

    /**
     * @param value the position, from 0 to 1
     * @param show true to show the bar (it hides again after a moment)
     */
    public void setCurrentValue(float value, boolean show) {
        this.value = Math.max(0f, Math.min(1f, value));
        if (show) {
            visible = true;
            scheduleHide();
        }
        invalidateSelf();
    }

    public void setCurrentValue(int value, boolean show) {
        setCurrentValue((float) value, show);
    }

    /**
     * Hides the bar at once (unless always visible).
     */
    public void hide() {
        unscheduleSelf(hider);
        hider.run();
    }

    private void scheduleHide() {
        if (!alwaysVisible) {
            unscheduleSelf(hider);
            scheduleSelf(hider, SystemClock.uptimeMillis() + HIDE_DELAY);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible || requestedSize <= 0) {
            return;
        }
        int size = getSize();
        if (vertical) {
            float top = (maxBottom - size) * value;
            thumb.set(maxRight - margin - thickness, top, maxRight - margin, top + size);
        } else {
            float left = (maxRight - size) * value;
            thumb.set(left, maxBottom - margin - thickness, left + size, maxBottom - margin);
        }
        canvas.drawRoundRect(thumb, thickness / 2, thickness / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
