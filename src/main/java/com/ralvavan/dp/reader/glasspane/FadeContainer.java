/*
 * A StackLayout that starts GONE and shows or hides itself with 250 ms alpha fades, where it is
 * its own listener for both animations. It becomes VISIBLE and enabled when the fade-in starts and
 * becomes GONE and disabled only when the fade-out ends, so both fades can be seen. The animation
 * fields stay null until createAnimations runs, and after a fade-out the container reports zero
 * insets to its listeners.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

@SuppressLint("ViewConstructor")
public class FadeContainer extends StackLayout implements Animation.AnimationListener {
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    public FadeContainer(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    protected void createAnimations() {
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(250);
        fadeInAnimation.setAnimationListener(this);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(250);
        fadeOutAnimation.setAnimationListener(this);
    }

    public void toggleVisibility() {
        if (getVisibility() == View.GONE) {
            setVisibilityWithAnimation(true);
        }
        else if (getVisibility() == View.VISIBLE) {
            setVisibilityWithAnimation(false);
        }
    }

    public void setVisibilityWithAnimation(boolean visibility) {
        // A fade-in also starts while a fade-out is still running (the view is still VISIBLE),
        // which reverses a half-finished hide; a visible view with no fade-out running is left as
        // it is.
        if(visibility && (getVisibility() == View.GONE || getAnimation() == fadeOutAnimation)) {
            clearAnimation();
            startAnimation(fadeInAnimation);
        } else if(!visibility && getVisibility() == View.VISIBLE) {
            clearAnimation();
            startAnimation(fadeOutAnimation);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        if (animation == fadeInAnimation) {
            onFadeInStateChanged(true);
            // Made visible at the start, since a GONE view would not draw the fade-in.
            setVisibility(VISIBLE);
            setEnabled(true);
        }
        else if (animation == fadeOutAnimation) {
            onFadeOutStateChanged(true);
        }
    }

    public void onAnimationEnd(Animation animation) {
        if (animation == fadeInAnimation) {
            onFadeInStateChanged(false);
        }
        else if (animation == fadeOutAnimation) {
            // Hidden only at the end, after the fade-out has been drawn.
            setVisibility(GONE);
            setEnabled(false);
            onFadeOutStateChanged(false);
        }
    }

    public void onFadeInStateChanged(boolean started) {
    }

    public void onFadeOutStateChanged(boolean started) {
        if (!started) {
            // Once hidden, the container no longer takes up space, so listeners are told all
            // insets are zero.
            notifyInsetsChanged(0, 0, 0, 0);
        }
    }
}
