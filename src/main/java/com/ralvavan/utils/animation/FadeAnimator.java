package com.ralvavan.utils.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows and hides a view with fades. When the view is asked to show while it is hiding (or the
 * reverse), the new fade starts after the running one, with the delay between animations.
 */
public class FadeAnimator {

    private final View view;

    private int fadeInDuration = 300;
    private int fadeOutDuration = 300;
    private int durationBetweenAnimation = 0;

    /** true when the last request was to show the view. */
    private boolean shown;

    private boolean animating;

    private final Runnable pending = new Runnable() {
        @Override
        public void run() {
            apply();
        }
    };

    public FadeAnimator(View view) {
        this.view = view;
        this.shown = view.getVisibility() == View.VISIBLE;
    }

    public void setFadeInDuration(int duration) {
        this.fadeInDuration = duration;
    }

    public void setFadeOutDuration(int duration) {
        this.fadeOutDuration = duration;
    }

    /**
     * @param duration the delay, in ms, before a fade that follows another one
     */
    public void setDurationBetweenAnnaimation(int duration) {
        this.durationBetweenAnimation = duration;
    }

    /**
     * Fades the view in; it stays visible.
     */
    public void makeViewVisibleAfterAnimation() {
        request(true);
    }

    /**
     * Fades the view out; it stays invisible.
     */
    public void makeViewInvisibleAfterAnimation() {
        request(false);
    }

    private void request(boolean show) {
        if (show == shown && !animating) {
            if ((view.getVisibility() == View.VISIBLE) == show) {
                return;
            }
        }
        shown = show;
        view.removeCallbacks(pending);
        if (animating) {
            // the running fade ends first; apply follows it
            return;
        }
        apply();
    }

    private void apply() {
        final boolean show = shown;
        if ((view.getVisibility() == View.VISIBLE) == show) {
            return;
        }
        AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(show ? fadeInDuration : fadeOutDuration);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                if (shown != show) {
                    view.postDelayed(pending, durationBetweenAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animating = true;
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);
    }
}
