/*
 * Dims the page around a focus rectangle by filling four rectangles that frame it, and can also
 * fill the focus area itself with focusPaint. Focus rectangles are in original-page coordinates:
 * toPageRect maps them to the container's displayed size, and scaleRect applies an animation's
 * scale value. As an AnimationMultiple listener, it moves the uncovered area from lastFocus to
 * currentFocus during an animation. Each frame advances every edge by the share of the
 * straight-line distance already covered in the first two animated values. setCurrentFocus must
 * run before the animation starts so that lastFocus holds the previous focus.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.EngineSettings;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;

public class RectMask implements AnimationMultiple.AnimationMultipleListener {

    protected static final Paint.Style MASK_STYLE = Paint.Style.FILL;
    /**
     * Only focusPaint uses this colour; the mask paint takes its colour from the constructor or
     * EngineSettings.
     */
    protected static final int MASK_COLOR = Color.argb(128, 255, 0, 0);
    private Paint maskPaint;

    private Paint focusPaint;

    /**
     * currentFocus is the target focus and lastFocus the previous one, both in original-page
     * coordinates, compared by reference.
     */
    private Rect currentFocus;
    private Rect lastFocus;

    /**
     * Index 0 and 1 are the animated position and index 2 is used as the scale for scaleRect.
     */
    private float[] startValues;
    /**
     * Straight-line distance between the start and end positions; while it is 0, no progress
     * fraction is computed.
     */
    private float deltaLength = 0;
    private boolean animating = false;
    /**
     * Per-edge pixel difference between the scaled target rectangle and the scaled start
     * rectangle.
     */
    private Rect deltaRect;

    private Rect topRect;
    private Rect bottomRect;
    private Rect leftRect;
    private Rect rightRect;
    /**
     * Last frame of the moving focus area, drawn instead of currentFocus while animating and
     * reapplied if the animation stops.
     */
    private Rect cachedMask;

    private LayoutContainer container;

    public RectMask(@NonNull LayoutContainer container) {
        this(container, ContextCompat.getColor(container.getContext(), R.color.white_mask_comics_transparent), MASK_STYLE);
    }

    public RectMask(@NonNull LayoutContainer container, int maskColor, Paint.Style maskStyle) {
        // initialize must come first, because the colour and style setters only log an error while
        // maskPaint is null.
        initialize();
        // A value of -1 means no override, so the given colour is used; any other value replaces
        // it.
        if (EngineSettings.overlayColor == -1) {
            setMaskColor(maskColor);
        } else {
            setMaskColor(EngineSettings.overlayColor);
        }

        setMaskStyle(maskStyle);
        this.container = container;
        // Needs container set on the previous line to read its bounds.
        updateBounds();
    }

    private void initialize() {
        maskPaint = new Paint();

        focusPaint = new Paint();
        focusPaint.setColor(MASK_COLOR);
        focusPaint.setStyle(MASK_STYLE);

        deltaRect = new Rect();
        topRect = new Rect();
        bottomRect = new Rect();
        leftRect = new Rect();
        rightRect = new Rect();
        cachedMask = new Rect();
    }

    public void setMaskColor(int maskColor) {
        if (maskPaint != null) {
            maskPaint.setColor(maskColor);
        } else {
            Log.e("RectMask", "setMaskColor::this._maskPaint is null.");
        }
    }

    public void setMaskStyle(Paint.Style maskStyle) {
        if (maskPaint != null) {
            maskPaint.setStyle(maskStyle);
        } else {
            Log.e("RectMask", "setMaskStyle::this._maskPaint is null.");
        }
    }


    /**
     * Does not redraw by itself; refreshMask or an animation callback applies the new focus to the
     * mask.
     */
    public void setCurrentFocus(Rect currentFocus) {
        this.lastFocus = this.currentFocus;
        this.currentFocus = currentFocus;
    }

    /**
     * Sets only the outer edges of the four mask rectangles; setMaskRects sets the inner edges.
     * Left and top are clamped at 0, while right and bottom are the container's width and height.
     * A missing container or bounds is caught as a NullPointerException and logged.
     */
    public void updateBounds() {
        try {
            if (topRect != null && bottomRect != null && leftRect != null && rightRect != null) {

                int left = (int) Math.max(0, container.getBounds().getLeft());
                int right = (int) container.getBounds().size.width;
                int top = (int) Math.max(0, container.getBounds().getTop());
                int bottom = (int) container.getBounds().size.height;

                topRect.top = top;
                topRect.left = left;
                topRect.right = right;

                bottomRect.bottom = bottom;
                bottomRect.left = left;
                bottomRect.right = right;

                // The side rectangles only get an outer edge here; their top and bottom follow the
                // focus.
                leftRect.left = left;

                rightRect.right = right;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("RectMask", "Null parent in parentBoundsUpdated() !");
        }
    }

    public void draw(Canvas canvas) {
        // Without a focus nothing is drawn, not even the mask.
        if (this.currentFocus != null) {
            canvas.drawRect(topRect, maskPaint);
            canvas.drawRect(bottomRect, maskPaint);
            canvas.drawRect(leftRect, maskPaint);
            canvas.drawRect(rightRect, maskPaint);
            if (ReaderConfig.showFocusRect) {
                // While animating, currentFocus already holds the target, so the interpolated
                // cachedMask is drawn instead.
                if (animating) {
                    canvas.drawRect(cachedMask, focusPaint);
                } else {
                    canvas.drawRect(toPageRect(currentFocus), focusPaint);
                }
            }
        }
    }

    private void resetDelta() {
        if (deltaRect != null) {
            deltaRect.left = 0;
            deltaRect.right = 0;
            deltaRect.top = 0;
            deltaRect.bottom = 0;
        } else {
            deltaRect = new Rect();
        }
        deltaLength = 0;
    }

    public void refreshMask() {
        if (currentFocus != null) {
            setMaskRects(toPageRect(currentFocus));
        }
    }

    /**
     * Scales by the ratio of displayed to original size and then adds the page padding times the
     * scale. Example: left 100, original width 1000, displayed width 500 gives 50; horizontal
     * padding 10 at scale 2 adds 20, giving left 70. A null input or container gives an empty
     * rectangle at the origin.
     */
    private Rect toPageRect(Rect rectangle) {
        Rect rect = new Rect();
        if (container != null && rectangle != null) {
            Constants.Rect bounds = container.getBoundsWithoutPadding();
            Constants.Size size = container.getOriginalSize();

            int left = (int) (rectangle.left / size.width * bounds.size.width);
            int top = (int) (rectangle.top / size.height * bounds.size.height);
            // Width and height are scaled separately, and the right and bottom edges are derived
            // from them.
            int width = (int) (rectangle.width() / size.width * bounds.size.width);
            int height = (int) (rectangle.height() / size.height * bounds.size.height);

            rect.left = left + (int) (container.getPageHorizontalPadding() * container.getScale());
            rect.right = rect.left + width;
            rect.top = top + (int) (container.getPageVerticalPadding() * container.getScale());
            rect.bottom = rect.top + height;
        }
        return rect;
    }

    /**
     * Multiplies coordinates and padding by one scale value, with no original-to-displayed ratio.
     * Example: left 100, scale 1.5, padding 10 gives 150 + 15 = 165.
     */
    private Rect scaleRect(Rect rectangle, double scale) {
        Rect rect = new Rect();
        if (container != null && rectangle != null) {
            int left = (int) (rectangle.left * scale);
            int top = (int) (rectangle.top * scale);
            int width = (int) (rectangle.width() * scale);
            int height = (int) (rectangle.height() * scale);

            rect.left = left + (int) (container.getPageHorizontalPadding() * scale);
            rect.right = rect.left + width;
            rect.top = top + (int) (container.getPageVerticalPadding() * scale);
            rect.bottom = rect.top + height;
        }
        return rect;
    }

    /**
     * The top and bottom rectangles span the full width above and below the focus, and the side
     * rectangles cover only its height, so the four never overlap.
     */
    private void setMaskRects(Rect maskRect) {
        if (maskRect != null) {
            topRect.bottom = maskRect.top;
            leftRect.right = maskRect.left;
            leftRect.top = maskRect.top;
            leftRect.bottom = maskRect.bottom;
            bottomRect.top = maskRect.bottom;
            rightRect.left = maskRect.right;
            rightRect.top = maskRect.top;
            rightRect.bottom = maskRect.bottom;
            if (container != null) {
                // Requests a redraw so draw picks up the new edges.
                container.invalidate();
            }
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object fromValue) {
        resetDelta();
        animating = true;

        // Animates only when two focuses exist and the focus object has changed since the last
        // completed animation.
        if (currentFocus != null && lastFocus != null && currentFocus != lastFocus) {
            if (fromValue instanceof AnimationMultiple) {
                startValues = ((AnimationMultiple) fromValue).getFromValues();
                float[] toValues = ((AnimationMultiple) fromValue).getToValues();

                if (startValues != null && toValues != null && startValues.length >= 3 && toValues.length >= 3) {
                    // Both rectangles are scaled with their own end of the animation, because the
                    // zoom can change during the move.
                    Rect realTargetingRect = scaleRect(currentFocus, toValues[2]);
                    Rect realStartingRect = scaleRect(lastFocus, startValues[2]);

                    deltaRect.top = realTargetingRect.top - realStartingRect.top;
                    deltaRect.bottom = realTargetingRect.bottom - realStartingRect.bottom;
                    deltaRect.left = realTargetingRect.left - realStartingRect.left;
                    deltaRect.right = realTargetingRect.right - realStartingRect.right;
                    float coordDeltaX = toValues[0] - startValues[0];
                    float coordDeltaY = toValues[1] - startValues[1];
                    // Example: from (0, 0) to (30, 40) gives deltaLength 50.
                    deltaLength = (float) Math.sqrt(coordDeltaX * coordDeltaX + coordDeltaY * coordDeltaY);
                    // Equal start and end positions would leave deltaLength at 0. Shifting the
                    // start by 0.0001 on both axes makes it about 0.000141.
                    if (deltaLength == 0) {
                        startValues[0] = startValues[0] + 0.0001f;
                        startValues[1] = startValues[1] + 0.0001f;
                        coordDeltaX = toValues[0] - startValues[0];
                        coordDeltaY = toValues[1] - startValues[1];
                        deltaLength = (float) Math.sqrt(coordDeltaX * coordDeltaX + coordDeltaY * coordDeltaY);
                        Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : Delta = 0.");
                    }
                } else {
                    animating = false;
                    Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : Invalid animations values.");
                }

            } else {
                animating = false;
                Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : Invalid sender.");
            }
        } else {
            animating = false;
            Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : lastFocus(" + lastFocus + ") _ currentFocus(" + currentFocus + ")");
        }

        // With no interpolation, the mask moves straight to the current focus, and this is cached
        // for a later stop.
        if (!animating && currentFocus != null) {
            setMaskRects(toPageRect(currentFocus));
            cachedMask = toPageRect(currentFocus);
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] newValues) {

        // Without recorded start values, the else branch only follows the current focus at the new
        // scale.
        if (startValues != null && startValues.length >= 3 && container != null) {
            if (animating) {
                if (newValues != null && newValues.length >= 3) {
                    float currentTraveledDistance = 0;
                    if (deltaLength != 0) {
                        float coordDeltaX = newValues[0] - startValues[0];
                        float coordDeltaY = newValues[1] - startValues[1];
                        // Progress is the covered distance over the total. From (0, 0) to (30, 40)
                        // and now at (15, 20), it is 25 / 50 = 0.5, so each edge moves half its
                        // delta. It is not clamped to 1.
                        currentTraveledDistance = (float) Math.sqrt(coordDeltaX * coordDeltaX + coordDeltaY * coordDeltaY) / deltaLength;
                    }

                    currentTraveledDistance = Math.abs(currentTraveledDistance);

                    // The start rectangle is rebuilt every frame from lastFocus at the start
                    // scale, so deltaRect is applied to a fixed origin.
                    Rect realStartingRect = scaleRect(lastFocus, startValues[2]);

                    int steppedLeft = (int) (realStartingRect.left + deltaRect.left * (currentTraveledDistance));
                    int steppedTop = (int) (realStartingRect.top + deltaRect.top * (currentTraveledDistance));
                    int steppedRight = (int) (realStartingRect.right + deltaRect.right * (currentTraveledDistance));
                    int steppedBottom = (int) (realStartingRect.bottom + deltaRect.bottom * (currentTraveledDistance));

                    cachedMask = new Rect(steppedLeft, steppedTop, steppedRight, steppedBottom);

                    setMaskRects(cachedMask);
                }
            } else {
                if (currentFocus != null) {
                    if (newValues != null && newValues.length >= 3) {
                        // Outside an interpolation, the focus area tracks the current focus at the
                        // animation's present scale.
                        setMaskRects(scaleRect(currentFocus, newValues[2]));
                    } else {
                        setMaskRects(toPageRect(currentFocus));
                    }
                }
            }
        } else {
            if (currentFocus != null) {
                if (newValues != null && newValues.length >= 3) {
                    setMaskRects(scaleRect(currentFocus, newValues[2]));
                } else {
                    setMaskRects(toPageRect(currentFocus));
                }
            }
        }
    }


    @Override
    public void onAnimationMultipleEnded(Object exitValue) {
        // Snaps to the final focus and makes it lastFocus. The next start then sees no change
        // unless setCurrentFocus is called again.
        if (currentFocus != null && container != null) {
            animating = false;
            setMaskRects(toPageRect(currentFocus));
            cachedMask = toPageRect(currentFocus);
            lastFocus = currentFocus;
        }

        resetDelta();
    }

    @Override
    public void onAnimationMultipleStopped(Object exitValue) {
        // Freezes the mask at the last interpolated frame. Otherwise it uses the current focus,
        // and if that is null toPageRect collapses the inner edges to the origin.
        if (animating && cachedMask != null) {
            setMaskRects(cachedMask);
        } else {
            setMaskRects(toPageRect(currentFocus));
        }
    }
}
