/*
 * Shows a tiled image that the user can pan, pinch-zoom and fling, and that settles back into
 * place after each gesture. Touch events feed a scale detector and a gesture detector. Drags move
 * the image with damping past an edge, pinches scale about the focus point, and flings drive an
 * OverScroller. On the final release or a cancel, selectLevel either animates to the fit matrix or
 * starts a scroll that pulls the edges back into view. computeScroll applies each scroller step to
 * transform, and the flinging/snapping flags pick the tile work done per frame.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

/** An improvement of {@link TiledImageView} with gestures */
public class InteractiveTiledImageView extends TiledImageView
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {


    // ===========================================================
    // Fields
    // ===========================================================

    protected ScaleGestureDetector scaleDetector;
    protected GestureDetectorCompat gestureDetector;
    protected OverScroller scroller;

    /**
     * Scratch matrix reused by onScroll to test where a drag would put the image, so no matrix is
     * allocated per move.
     */
    protected Matrix gestureMatrix = new Matrix();
    /**
     * Image bounds in view coordinates, recomputed from transform before each use; the scrollbar
     * methods read whatever value was last stored.
     */
    protected RectF displayRect = new RectF();

    /**
     * Only one of these flags is acted on per frame, and flinging is checked first, because a
     * fling can replace a snap scroll that has already started.
     */
    boolean flinging = false;
    boolean snapping = false;

    // ===========================================================
    // Constructors
    // ===========================================================

    public InteractiveTiledImageView(Context context) {
        this(context, null);
    }

    public InteractiveTiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractiveTiledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both detectors report back to this view, so every callback below runs from within
        // onTouchEvent.
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetectorCompat(context, this);
        scroller = new OverScroller(context);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void selectLevel() {
        // When scaleToFit is set and the image fits in both axes, it animates to the fit matrix;
        // otherwise the image is scrolled back into bounds.
        transform.mapRect(displayRect, imageRect);

        boolean horizontalScroll = displayRect.width() > viewRect.width();
        boolean verticalScroll = displayRect.height() > viewRect.height();

        if (scaleToFit != null && !horizontalScroll && !verticalScroll) {
            Matrix matrix = new Matrix();
            computeFitMatrix(matrix, imageRect, scaleToFit);
            animateToTransform(matrix, new LinearInterpolator(), 250);
        } else {
            int leftOffset = (int) (viewRect.left - displayRect.left);
            int topOffset = (int) (viewRect.top - displayRect.top);
            int rightOffset = (int) (viewRect.right - displayRect.right);
            int bottomOffset = (int) (viewRect.bottom - displayRect.bottom);

            // On a scrollable axis only a gap is closed: view 0..100 and image 20..220 give -20 +
            // 0, landing at 0..200. On a narrower axis the image is centred: image 10..60 gives
            // (-10 + 40) / 2 = 15, landing at 25..75.
            int dx = (horizontalScroll) ? (leftOffset < 0 ? leftOffset : 0) + (rightOffset > 0 ? rightOffset : 0) : (leftOffset + rightOffset) / 2;
            int dy = (verticalScroll) ? (topOffset < 0 ? topOffset : 0) + (bottomOffset > 0 ? bottomOffset : 0) : (topOffset + bottomOffset) / 2;

            // The scroller tracks the image's top-left corner, and computeScroll moves the image
            // to each position it reports.
            scroller.startScroll((int) displayRect.left, (int) displayRect.top, dx, dy);
            snapping = true;
            invalidate();
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            transform.mapRect(displayRect, imageRect);

            // Shifting the corner back to the origin and then to the scroller position keeps the
            // current scale and replaces only the translation.
            transform.postTranslate(-displayRect.left, -displayRect.top); // Translate back to origin
            transform.postTranslate(scroller.getCurrX(), scroller.getCurrY()); // Apply new translation

            if (currentLevel != null) {
                if (flinging) {
                    currentLevel.computeVisibleRange();
                } else if (snapping) {
                    currentLevel.updateTiles(true);
                }
            }

            invalidate();

        } else {
            // The fling has ended or been aborted, so tile work paused in onFling resumes.
            if (flinging) {
                flinging = false;
                if (currentLevel != null) {
                    currentLevel.resumeTiles();
                }
                invalidate();
            } else if (snapping) {
                snapping = false;
            }
        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Offsets are measured from the image's top-left corner, so a corner at -300 reports 300.
        return (int) -displayRect.left;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return (int) displayRect.width();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return (int) -displayRect.top;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) displayRect.height();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Runs before the detectors see the event, so a fling detected on this same ACTION_UP
        // replaces the snap scroll just started.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)) {
            selectLevel();
        }

        boolean matrixChanged = this.scaleDetector.onTouchEvent(event);
        // The gesture detector call sits left of the || so it still runs when the scale detector
        // already returned true.
        matrixChanged = this.gestureDetector.onTouchEvent(event) || matrixChanged;
        return matrixChanged || super.onTouchEvent(event);
    }

    // GESTURE DETECTOR

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops any snap or fling so the finger takes control. The next computeScroll then clears
        // the flags. Returning true marks the down as consumed, so the view keeps receiving this
        // gesture.
        scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The test uses the bounds the image would have after this move, not its current bounds.
        gestureMatrix.set(transform);
        gestureMatrix.postTranslate(-distanceX, -distanceY);
        gestureMatrix.mapRect(displayRect, imageRect);

        // Without a fit mode, an axis on which the image is narrower than the view does not move.
        // Dragging an edge inward past the view edge moves only a fifth of the finger distance, so
        // a 10px drag moves 2px.
        if (scaleToFit == null && viewRect.width() > displayRect.width()) {
            // Horizontal scroll is not allowed
            distanceX = 0f;
        } else if ((distanceX < 0f && displayRect.left > viewRect.left) || (distanceX > 0f && displayRect.right < viewRect.right)) {
            // Elastic only on divided distance
            distanceX = distanceX / 5f;
        }

        if (scaleToFit == null && viewRect.height() > displayRect.height()) {
            // Vertical scroll is not allowed
            distanceY = 0f;
        } else if ((distanceY < 0f && displayRect.top > viewRect.top) || (distanceY > 0f && displayRect.bottom < viewRect.bottom)) {
            // Elastic only on divided distance
            distanceY = distanceY / 5f;
        }

        awakenScrollBars(); // Show scrollbar
        translate(distanceX, distanceY);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        transform.mapRect(displayRect, imageRect);
        int edgeSlope = ViewConfiguration.get(getContext()).getScaledEdgeSlop();

        // A fling starts only when the image is larger than the view in both axes and every edge
        // lies beyond the view edge or within the edge slop of it. Otherwise false is returned and
        // the release snap proceeds.
        if (displayRect.width() > viewRect.width() &&
                displayRect.height() > viewRect.height() &&
                displayRect.left < viewRect.left + edgeSlope &&
                displayRect.right > viewRect.right - edgeSlope &&
                displayRect.top < viewRect.top + edgeSlope &&
                displayRect.bottom > viewRect.bottom - edgeSlope) {
            // The left/top limits run from viewWidth - imageWidth up to 0, so the fling stops with
            // the image still covering the view.
            scroller.fling(
                    (int) displayRect.left,
                    (int) displayRect.top,
                    (int) velocityX,
                    (int) velocityY,
                    (int) (viewRect.width() - displayRect.width()),
                    0,
                    (int) (viewRect.height() - displayRect.height()),
                    0
            );
            this.flinging = true;

            if (currentLevel != null) {
                currentLevel.pauseTiles();

                Matrix matrix = new Matrix();
                // Tiles are requested for the fling's total displacement, so the area where it
                // will land can load while per-frame updates are paused.
                matrix.setTranslate(scroller.getFinalX() - scroller.getStartX(), scroller.getFinalY() - scroller.getStartY());
                currentLevel.requestTilesFor(matrix, true);
            }

            return true;
        }

        return false;
    }

    // SCALE DETECTOR

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true lets ScaleGestureDetector consume the factor, so each factor is relative
        // to the previous event rather than cumulative.
        scaleAt(
                detector.getFocusX(),
                detector.getFocusY(),
                detector.getScaleFactor()
        );

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false here would keep the detector from reporting onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Until the bounds are recomputed, the scrollbar methods report a zero offset and range.
        displayRect.setEmpty();
    }


}
