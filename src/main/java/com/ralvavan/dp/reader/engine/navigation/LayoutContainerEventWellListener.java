/*
 * Routes touch gestures for one LayoutContainer. Every gesture passes through onGestureAt first,
 * which accepts it only when the point lies inside the container's parent bounds and navigation is
 * not locked, then handles it by type. Continuous input then arrives through onScale,
 * onHorizontalScroll, onVerticalScroll and onFling, which report whether the container consumed
 * it. onGestureEnd and onGestureCancel close the gesture. The _scaling flag is shared across these
 * calls so that a long press made while a pinch is in progress is ignored.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.utils.DeviceUtils;

public class LayoutContainerEventWellListener implements ITouchEventWell {

    /*
     * The LayoutContainer receiving the gestures.
     */
    protected LayoutContainer _layoutContainer;
    /**
     * True from an accepted Scale gesture until the next TouchUp; read only by the LongPress
     * branch.
     */
    private boolean _scaling;

    public LayoutContainerEventWellListener(LayoutContainer layoutContainer) {
        super();
        _layoutContainer = layoutContainer;
    }

    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    /**
     * The gesture type is not used here; only the direction decides.
     */
    public boolean canScroll(GestureType gestureType, Direction direction) {
        return _layoutContainer.canScroll(direction);
    }

    @Override
    public boolean hitTest(Constants.Point2 screenPoint) {
        boolean bDispatchTouch = _layoutContainer.getParentBoundsInScreenUpdate().contains(screenPoint);

        return bDispatchTouch;
    }

    @Override
    public boolean onGestureAt(GestureType gestureType, Direction direction, Constants.Point2 point) {
        // A point outside the parent bounds, or a locked navigation manager, leaves bDispatchTouch
        // false, so no branch below runs and the interaction is ended.
        boolean bDispatchTouch = _layoutContainer.getParentBoundsInScreenUpdate().contains(point);
        bDispatchTouch = bDispatchTouch ? !_layoutContainer.getNavigationManager().isLocked() : bDispatchTouch;
        // The end of a touch always ends any scale gesture, wherever the finger is lifted.
        if (gestureType == GestureType.TouchUp) {
            _scaling = false;
        }
        if (bDispatchTouch) {
            // Each branch must set the result again; a type with no branch, such as Fling, stays
            // false.
            bDispatchTouch = false;
            // Scale is accepted only when both the container and its document allow zoom;
            // otherwise it falls to the final check and ends the interaction.
            if (gestureType == GestureType.Scale && _layoutContainer.isScalable() && _layoutContainer.getDocument().isZoomable()) {
                bDispatchTouch = true;
                _scaling = true;
                _layoutContainer.onInteractionStarted();
            } else if (gestureType == GestureType.ScrollHorizontal) {
                bDispatchTouch = canScroll(gestureType, direction);
                if (bDispatchTouch) {
                    _layoutContainer.onInteractionStarted();
                }
            } else if (gestureType == GestureType.ScrollVertical) {
                bDispatchTouch = canScroll(gestureType, direction);
                if (bDispatchTouch) {
                    _layoutContainer.onInteractionStarted();
                }
            } else if (gestureType == GestureType.SingleTapUpConfirmed) {
                bDispatchTouch = true;
                ReadingMotion pTappedMotion = _layoutContainer.findMotionAt(point);
                if (pTappedMotion != null) {
                    _layoutContainer.getReflowDetector().detectReflow(_layoutContainer, pTappedMotion, point, gestureType);
                }
            } else if (gestureType == GestureType.LongPress) {
                bDispatchTouch = true;
                ReadingMotion dPressedMotion = _layoutContainer.findMotionAt(point);
                if (dPressedMotion != null) {
                    // long presses during a scale gesture are ignored
                    if (!_scaling) {
                        _layoutContainer.getReflowDetector().detectReflow(_layoutContainer, dPressedMotion, point, gestureType);
                    }
                }
            } else if (gestureType == GestureType.TouchUp) {
                bDispatchTouch = true;
                _scaling = false;
            } else if (gestureType == GestureType.DoubleTap) {
                // A double tap on a motion goes to the reflow detector, and the zoom below runs
                // only when no motion was hit and nothing is navigating or animating.
                ReadingMotion dPressedMotion = _layoutContainer.findMotionAt(point);
                if (dPressedMotion != null) {
                    _layoutContainer.getReflowDetector().detectReflow(_layoutContainer, dPressedMotion, point, gestureType);
                }
                if ((dPressedMotion == null) && (!_layoutContainer.getNavigationManager().isNavigating()) && !_layoutContainer.getAnimationsManager().isAnimating()
                        && _layoutContainer.getDocument().isZoomable()) {
                    final double currentScale = _layoutContainer.getScale();
                    // A scale at or below 1 zooms in to getZoomMax; a scale above 1 zooms out
                    // toward 0.5.
                    final boolean zoomIn = !(currentScale > 1);
                    float targetScale = zoomIn ? (float) (_layoutContainer.getZoomMax()) : 0.5f;
                    // The ratio is clamped and then multiplied back into an absolute scale; for
                    // example, at scale 1 with a maximum of 3 the ratio is 3, and if the clamp
                    // leaves it unchanged the final scale is 3.
                    float finalScale = (float) (currentScale * _layoutContainer.clampScaleFactor((targetScale / currentScale)));

                    android.graphics.Point screenSize = DeviceUtils.getDisplaySize(_layoutContainer.getContext());
                    double xPivot = (double) screenSize.x / 2;
                    double yPivot = (double) screenSize.y / 2;
                    RectF pageFrame = _layoutContainer.getBounds().toRectF();
                    // Zooming out of a PDF fits the current page of the spread instead of using
                    // the tap point.
                    if (!zoomIn && _layoutContainer.getDocument().getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf) {
                        Constants.Rect rectCurrentPageBounds = _layoutContainer.getRelativeCurrentPageBoundsInSpread();
                        _layoutContainer.prepareZoomToPage();
                        _layoutContainer.getAnimationsManager().zoomToRect(rectCurrentPageBounds, finalScale);
                    } else {
                        // zoom around the tapped point, moved to the screen center
                        Matrix matrix = new Matrix();
                        // The translation moves the tapped point onto the screen centre; on a 1080
                        // by 1920 display the pivot is (540, 960), so a tap at (740, 960) shifts
                        // the frame by (-200, 0).
                        final float x = (float) -(point.x - xPivot);
                        final float y = (float) -(point.y - yPivot);
                        matrix.postTranslate(x, y);
                        matrix.mapRect(pageFrame);
                        matrix.reset();
                        // The frame is then scaled by the relative factor around the same centre,
                        // and its new top-left corner becomes the animation target.
                        matrix.postScale((float) (finalScale / _layoutContainer.getScale()), (float) (finalScale / _layoutContainer.getScale()), (float) xPivot,
                                (float) yPivot);
                        matrix.mapRect(pageFrame);
                        _layoutContainer.getAnimationsManager().animateTo(pageFrame.left, pageFrame.top, finalScale, false);

                    }
                }
                bDispatchTouch = true;
            } else if (gestureType == GestureType.OnDown) {
                // A new touch halts every running animation so the content stays under the finger.
                // This branch leaves the result false, and the final check exempts OnDown so the
                // interaction it starts is not ended at once.
                _layoutContainer.getAnimationsManager().stopPageAnimation();
                _layoutContainer.getAnimationsManager().stopMoveAnimation();
                _layoutContainer.getAnimationsManager().stopZoomAnimation();
                _layoutContainer.getAnimationsManager().stopSwipeAnimation();
                _layoutContainer.onInteractionStarted();
                _layoutContainer.onViewportChanged();
            }

            if (bDispatchTouch) {
                _layoutContainer.onTouchDispatched(gestureType, direction, point);
            }
        }
        // Any rejected gesture except OnDown closes the interaction begun by an earlier gesture.
        if (!bDispatchTouch && gestureType != GestureType.OnDown) {
            _layoutContainer.onInteractionEnded();
        }
        return bDispatchTouch;

    }

    @Override
    public boolean onGestureEnd(GestureType gestureType, Direction direction) {
        // While an animation such as a fling is still running, the interaction is left open.
        if (((gestureType == GestureType.Scale) || (gestureType == GestureType.ScrollHorizontal) || (gestureType == GestureType.ScrollVertical))
                && (!_layoutContainer.getAnimationsManager().isAnimating())) {
            _layoutContainer.onInteractionEnded();
        }
        if (gestureType == GestureType.Scale) {
            _layoutContainer.onScaleGesture();
        }
        if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical || gestureType == GestureType.Fling) {
            _layoutContainer.onScrollGesture(gestureType, direction);
        }
        if (gestureType == GestureType.ScrollHorizontal) {
            _layoutContainer.onHorizontalScroll();
        }
        // The notify and dispatch calls run for every gesture type, after the type-specific
        // callbacks above.
        _layoutContainer.notifyGesture(gestureType);
        _layoutContainer.dispatchGestureEvent(gestureType, direction);
        return true;
    }

    @Override
    public DispatchResult onScale(float zoomScale, float xPivot, float yPivot) {
        // When nothing is applied, a SubLayoutContainer returns DispatchNotHandled and any other
        // container returns NotHandled.
        DispatchResult dispatchResult = (_layoutContainer instanceof SubLayoutContainer) ? DispatchResult.DispatchNotHandled : DispatchResult.NotHandled;

        boolean bScaleApplied = false;
        if (_layoutContainer.isScalable() && _layoutContainer.getDocument().isZoomable()) {
            bScaleApplied = _layoutContainer.applyScale(zoomScale, xPivot, yPivot, true);
            dispatchResult = bScaleApplied ? DispatchResult.Handled : dispatchResult;
        }
        return dispatchResult;
    }

    @Override
    public DispatchResult onHorizontalScroll(MotionEvent e, float distanceX) {
        boolean bDispatchTouch = false;
        // The viewport is refreshed only when a scroll was attempted. A failed scroll returns
        // DispatchNotHandled.
        if (_layoutContainer.canScrollHorizontally(distanceX)) {
            bDispatchTouch = _layoutContainer.scrollHorizontallyBy(distanceX);
            _layoutContainer.onViewportChanged();
        }
        DispatchResult dispatchResult = bDispatchTouch ? DispatchResult.Handled : DispatchResult.DispatchNotHandled;

        return dispatchResult;
    }

    @Override
    public DispatchResult onVerticalScroll(MotionEvent e, float distanceY) {
        boolean bDispatchTouch = false;
        if (_layoutContainer.canScrollVertically(distanceY)) {
            bDispatchTouch = _layoutContainer.scrollVerticallyBy(distanceY);
            _layoutContainer.onViewportChanged();
        }

        DispatchResult dispatchResult = bDispatchTouch ? DispatchResult.Handled : DispatchResult.DispatchNotHandled;

        return dispatchResult;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {

        if (_layoutContainer.canFling(velocityX, velocityY)) {
            // Without page snapping the content flings freely; with it the velocity picks the next
            // page.
            if (!_layoutContainer.isPageSnapping()) {
                _layoutContainer.getAnimationsManager().fling(velocityX, velocityY);
            } else {
                _layoutContainer.getAnimationsManager().swipeToPage(velocityX, velocityY, null);
            }
        }
        // Always reports false, even when a fling or swipe was started.
        return false;
    }

    @Override
    public boolean onGestureCancel(GestureType gestureType, Direction direction) {
        // A cancelled gesture leaves the page where it is and ends the interaction.
        _layoutContainer.cancelGesture(gestureType);
        _layoutContainer.onInteractionEnded();
        return true;
    }
}
