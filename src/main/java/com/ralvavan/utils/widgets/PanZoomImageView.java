package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An image view the user can zoom (pinch) and move (drag). The image starts fitted in the view,
 * which is also the smallest zoom; a double tap goes to the OnDoubleTapListener.
 */
public class PanZoomImageView extends ImageView {

    /**
     * Told of a double tap on the image.
     */
    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float fitScale = 1f;
    private float scale = 1f;
    /**
     * The largest zoom: when positive, relative to the fitted image (2 = twice the fitted size);
     * when negative, relative to the image's own size (-2 = twice its pixel size).
     */
    private float maxScale = 2f;

    private OnDoubleTapListener onDoubleTapListener;

    private final OverScroller flingScroller;
    private int lastFlingX;
    private int lastFlingY;

    public PanZoomImageView(Context context) {
        this(context, null);
    }

    public PanZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        flingScroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                clampAndApply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    onDoubleTapListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        this.onDoubleTapListener = listener;
    }

    /**
     * Fits the whole image in the view again, centred, as at the start.
     */
    public void resetPanZoom() {
        stopAnimationFling();
        fit();
    }

    /**
     * Zooms by the factor around the point (view coordinates), within the zoom limits.
     */
    public void setScaleFactor(float factor, float focusX, float focusY) {
        zoomBy(factor, focusX, focusY);
    }

    /**
     * Moves the image by dx, dy; applyTransform shows it (within the limits).
     */
    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /**
     * Shows the image as moved and zoomed, kept over the view.
     */
    public void applyTransform() {
        clampAndApply();
    }

    /**
     * @return the part of a horizontal move by dx the image can make before an edge of it reaches
     * the view's edge: 0 when it can't move that way
     */
    public float applyLimitX(float dx) {
        RectF bounds = imageBounds();
        if (bounds == null || bounds.width() <= getWidth()) {
            return 0;
        }
        return dx > 0 ? Math.min(dx, -bounds.left) : Math.max(dx, getWidth() - bounds.right);
    }

    /**
     * @return the part of a vertical move by dy the image can make before an edge of it reaches
     * the view's edge: 0 when it can't move that way
     */
    public float applyLimitY(float dy) {
        RectF bounds = imageBounds();
        if (bounds == null || bounds.height() <= getHeight()) {
            return 0;
        }
        return dy > 0 ? Math.min(dy, -bounds.top) : Math.max(dy, getHeight() - bounds.bottom);
    }

    /**
     * Starts moving the image with the velocities (pixels per second), slowing down.
     */
    public void startAnimationFling(float velocityX, float velocityY) {
        lastFlingX = 0;
        lastFlingY = 0;
        flingScroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postInvalidateOnAnimation();
    }

    /**
     * Stops a fling under way.
     */
    public void stopAnimationFling() {
        flingScroller.forceFinished(true);
    }

    @Override
    public void computeScroll() {
        if (flingScroller.computeScrollOffset()) {
            int x = flingScroller.getCurrX();
            int y = flingScroller.getCurrY();
            move(x - lastFlingX, y - lastFlingY);
            lastFlingX = x;
            lastFlingY = y;
            clampAndApply();
            postInvalidateOnAnimation();
        }
    }

    /**
     * @return where the image stands in the view, or null without an image
     */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    private float maxAbsoluteScale() {
        return maxScale < 0 ? Math.max(fitScale, -maxScale) : fitScale * Math.max(1f, maxScale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Fits the whole image in the view, centred.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        fitScale = Math.min(getWidth() / width, getHeight() / height);
        scale = fitScale;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(fitScale, Math.min(maxAbsoluteScale(), scale * factor));
        float applied = target / scale;
        scale = target;
        matrix.postScale(applied, applied, focusX, focusY);
        clampAndApply();
    }

    /**
     * Keeps the image over the view: centred when smaller than it, edges not inside it otherwise.
     */
    private void clampAndApply() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2f - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2f - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
