package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

/**
 *
 * Transition to capture a view's overlay value (if it is
 * an instance of {@link GradientOverlayDraweeView}) and create an animation from {@link Transition#captureStartValues(TransitionValues) captureStartValues}
 * to {@link Transition#captureEndValues(TransitionValues) captureEndValues}.
 */
@TargetApi(21)
public class ChangeOverlay extends Transition {

    public ChangeOverlay() {
        super();
    }

    public ChangeOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Key for the overlay alpha in TransitionValues.values. Both capture passes and createAnimator
     * must use this same key.
     */
    private static final String PROPNAME_OVERLAY = "com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha";

    /**
     * Only a GradientOverlayDraweeView records a value. Other views leave the key absent, and
     * createAnimator treats that as nothing to animate.
     */
    private void captureOverlayAlpha(TransitionValues transitionValues) {
        if(transitionValues.view instanceof GradientOverlayDraweeView) {
            GradientOverlayDraweeView view = (GradientOverlayDraweeView) transitionValues.view;
            transitionValues.values.put(PROPNAME_OVERLAY, view.getOverlayAlpha());
        }
    }
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureOverlayAlpha(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureOverlayAlpha(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {

        // Bail if null start or end values exist
        if (startValues == null || endValues == null) {
            return null;
        }

        // If not a gradient overlay draweeview, do nothing
        if (!startValues.values.containsKey(PROPNAME_OVERLAY) || !endValues.values.containsKey(PROPNAME_OVERLAY)) {
            return null;
        }

        // Get overlay values from each transition value
        final int overlayStart = (int) startValues.values.get(PROPNAME_OVERLAY);
        final int overlayEnd = (int) endValues.values.get(PROPNAME_OVERLAY);

        // Only install the animator if the view is a Drawee GradientOverlayDraweeView.
        if(startValues.view instanceof GradientOverlayDraweeView && endValues.view instanceof GradientOverlayDraweeView) {

            // The animator writes to the end view, because that is the view shown in the new
            // scene.
            final GradientOverlayDraweeView overlayView = (GradientOverlayDraweeView)endValues.view;
            // Equal start and end alphas produce no animator, so createAnimator returns null.
            if (overlayStart != overlayEnd) {
                // ofInt yields Integer values, e.g. start 0 and end 128 step through the ints
                // between them over the transition's duration.
                ValueAnimator animator = ValueAnimator.ofInt(overlayStart, overlayEnd);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        Object value = valueAnimator.getAnimatedValue();
                        if (value != null) {
                            overlayView.setOverlayAlpha((Integer)value);
                        }
                    }
                });
                // Reuses this transition's interpolator. If none is set this passes null, and
                // ValueAnimator then interpolates linearly.
                animator.setInterpolator(getInterpolator());
                return animator;

            }
        }

        // Otherwise, do nothing
        return null;
    }
}
