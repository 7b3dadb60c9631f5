package com.ralvavan.framework.utils.widgets.recycler;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;

/**
 * Item animator that animates the added items: onPrepareAdd (also named prepareAnimation) sets
 * the start state of an added view, onAnimateAdd (configureAnimation) configures its animation,
 * onClearAdd (resetAnimation) restores it at the end or when the animation is cut short.
 * Removals fade out.
 */
public class BaseItemAnimator extends FadeSlideItemAnimator
{
    protected void onPrepareAdd(View view)
    {
        prepareAnimation(view);
    }

    protected ViewPropertyAnimatorCompat onAnimateAdd(View view, ViewPropertyAnimatorCompat animation)
    {
        return configureAnimation(view, animation);
    }

    protected void onClearAdd(View view)
    {
        resetAnimation(view);
    }

    protected void prepareAnimation(View view)
    {
        super.prepareAddView(view);
    }

    protected ViewPropertyAnimatorCompat configureAnimation(View view, ViewPropertyAnimatorCompat animation)
    {
        return super.animateAddImpl(view, animation);
    }

    protected void resetAnimation(View view)
    {
        super.resetAddedView(view);
    }

    @Override
    protected final void prepareAddView(View view)
    {
        onPrepareAdd(view);
    }

    @Override
    protected final ViewPropertyAnimatorCompat animateAddImpl(View view, ViewPropertyAnimatorCompat animation)
    {
        return onAnimateAdd(view, animation);
    }

    @Override
    protected final void resetAddedView(View view)
    {
        onClearAdd(view);
    }

    @Override
    protected final void clearAnimatedView(View view)
    {
        onClearAdd(view);
    }
}
