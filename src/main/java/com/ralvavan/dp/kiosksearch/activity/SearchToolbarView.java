/*
 * Card that appears and disappears with a circular reveal from its right side on API 21 and later,
 * or an alpha fade before that. The show and hide animators are kept so hide can cancel an
 * unfinished show and ignore repeat calls during a hide.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class SearchToolbarView extends CardView
{
    private Animator showAnimator;
    private Animator hideAnimator;

    public SearchToolbarView(Context context)
    {
        super(context);
    }

    public SearchToolbarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchToolbarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void show(Animator.AnimatorListener listener)
    {
        setVisibility(VISIBLE);

        if (Build.VERSION.SDK_INT >= 21)
        {
            // The circle is centered on the right edge half-way down and grows from half the
            // height to the full width, so a 600 by 80 card goes from radius 40 to 600.
            showAnimator = ViewAnimationUtils.createCircularReveal(this, getRight(), getTop() + getMeasuredHeight() / 2, getMeasuredHeight() / 2, getMeasuredWidth());
            showAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.addListener(listener);
            showAnimator.start();

        }
        else
        {
            // Below API 21 showAnimator is never set, so hide has nothing to cancel.
            animate().alpha(1.f).setInterpolator(new DecelerateInterpolator()).setListener(listener).start();
        }
    }

    public void hide(final Animator.AnimatorListener listener)
    {
        // A call made while a hide is running does nothing, and its listener is never called.
        if (hideAnimator == null || !hideAnimator.isRunning())
        {
            if (showAnimator != null && showAnimator.isRunning())
            {
                showAnimator.cancel();
            }

            if (Build.VERSION.SDK_INT >= 21)
            {
                // The closing circle sits one half-height in from the right edge and shrinks from
                // the full width to half the height.
                int cx = getRight() - getMeasuredHeight() / 2;
                int cy = getTop() + getMeasuredHeight() / 2;
                int initialRadius = getMeasuredWidth();
                int finalRadius = getMeasuredHeight() / 2;

                // On a detached view nothing animates: the listener hears onAnimationEnd at once
                // with a null animation and visibility is left unchanged.
                if (ViewCompat.isAttachedToWindow(this))
                {
                    hideAnimator = ViewAnimationUtils.createCircularReveal(this, cx, cy, initialRadius, finalRadius);
                    hideAnimator.setDuration(200);
                    hideAnimator.setInterpolator(new AccelerateInterpolator());
                    if (listener != null)
                    {
                        hideAnimator.addListener(listener);
                    }
                    hideAnimator.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            setVisibility(GONE);
                        }
                    });
                    hideAnimator.start();
                }
                else if (listener != null)
                {
                    listener.onAnimationEnd(null);
                }
            }
            else
            {
                // The fade path sets GONE first and then calls the caller's listener, again
                // passing null as the animation.
                animate().alpha(0.f).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        setVisibility(GONE);

                        if (listener != null)
                        {
                            listener.onAnimationEnd(null);
                        }
                    }
                }).start();
            }
        }
    }
}
