/*
 * Queues the holders that RecyclerView adds or removes and starts their animations in
 * runPendingAnimations: removals at once, additions straight away when nothing is removed,
 * otherwise after the remove duration. Five lists track the stage of each holder: pending
 * (queued), delayed (posted but not started) and running (animating). After each end or cancel,
 * dispatchFinishedWhenDone reports that all animations are finished once every list is empty.
 * endAnimation and endAnimations jump holders to their end state, and their animation callbacks
 * then clear the running lists.
 */
package com.ralvavan.framework.utils.widgets.recycler;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose additions and removals are described by the hooks: prepareAddView sets the
 * start state of an added view, animateAddImpl and animateRemoveImpl configure the animations,
 * resetAddedView and resetRemovedView set the end states, clearAnimatedView restores a view whose
 * animation is cut short. Removals run first, then additions. Moves and changes are not
 * animated.
 */
public class FadeSlideItemAnimator extends SimpleItemAnimator
{
    /**
     * Filled by animateRemove; emptied by runPendingAnimations, or by endAnimation for one holder.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<RecyclerView.ViewHolder>();

    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<RecyclerView.ViewHolder>();

    private final List<RecyclerView.ViewHolder> runningRemovals = new ArrayList<RecyclerView.ViewHolder>();

    private final List<RecyclerView.ViewHolder> runningAdditions = new ArrayList<RecyclerView.ViewHolder>();

    /**
     * Holders whose add runnable is posted but has not yet run; the runnable starts only holders
     * still listed here, so endAnimation can take one out first.
     */
    private final List<RecyclerView.ViewHolder> delayedAdditions = new ArrayList<RecyclerView.ViewHolder>();

    /**
     * Sets the start state of a view about to be added (for instance transparent).
     */
    protected void prepareAddView(View view)
    {
        view.setAlpha(0);
    }

    /**
     * @return the animation of an added view, configured on the given one.
     */
    protected ViewPropertyAnimatorCompat animateAddImpl(View view, ViewPropertyAnimatorCompat animation)
    {
        return animation.alpha(1);
    }

    /**
     * Sets the state of an added view once its animation has ended.
     */
    protected void resetAddedView(View view)
    {
        view.setAlpha(1);
    }

    /**
     * @return the animation of a removed view, configured on the given one.
     */
    protected ViewPropertyAnimatorCompat animateRemoveImpl(View view, ViewPropertyAnimatorCompat animation)
    {
        return animation.alpha(0);
    }

    /**
     * Sets the state of a removed view once its animation has ended.
     */
    protected void resetRemovedView(View view)
    {
        view.setAlpha(1);
    }

    /**
     * Restores a view whose animation has been cut short.
     */
    protected void clearAnimatedView(View view)
    {
        view.setAlpha(1);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder)
    {
        // Settles any earlier animation or queued entry of the holder, so it is not tracked twice.
        endAnimation(holder);
        pendingRemovals.add(holder);
        // True asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder)
    {
        endAnimation(holder);
        // Puts the view in its start state now (transparent by default), so it stays hidden during
        // the wait behind removals.
        prepareAddView(holder.itemView);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
    {
        // Moves are reported finished at once, and false means runPendingAnimations is not needed
        // for them.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop,
            int toLeft, int toTop)
    {
        // The old holder is finished with true and the new one with false; the identity check
        // avoids a second dispatch when both are the same holder.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder)
        {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations()
    {
        // Copied and cleared, so holders queued while these run wait for the next call.
        List<RecyclerView.ViewHolder> removals = new ArrayList<RecyclerView.ViewHolder>(pendingRemovals);
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : removals)
        {
            runRemove(holder);
        }
        final List<RecyclerView.ViewHolder> additions = new ArrayList<RecyclerView.ViewHolder>(pendingAdditions);
        pendingAdditions.clear();
        if (additions.isEmpty())
        {
            return;
        }
        // Listed before the runnable can run, so isRunning stays true across the delay.
        delayedAdditions.addAll(additions);
        Runnable adder = new Runnable()
        {
            @Override
            public void run()
            {
                for (RecyclerView.ViewHolder holder : additions)
                {
                    // A holder that endAnimation took out in the meantime has already been
                    // reported finished and is skipped.
                    if (delayedAdditions.remove(holder))
                    {
                        runAdd(holder);
                    }
                }
            }
        };
        if (removals.isEmpty())
        {
            adder.run();
        }
        else
        {
            // Posted on the first added view after the remove duration, so additions start as
            // removals end; with a remove duration of 120 ms, the fade-ins begin 120 ms after the
            // fade-outs.
            ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, getRemoveDuration());
        }
    }

    private void runRemove(final RecyclerView.ViewHolder holder)
    {
        final View view = holder.itemView;
        // Listed before dispatchRemoveStarting so that isRunning holds for the whole animation.
        runningRemovals.add(holder);
        dispatchRemoveStarting(holder);
        animateRemoveImpl(view, ViewCompat.animate(view)).setDuration(getRemoveDuration())
                .setListener(new ViewPropertyAnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(View v)
                    {
                        // ViewCompat.animate returns the same animator for a view, so the listener
                        // is dropped here to keep it from firing for a later animation of this
                        // view.
                        ViewCompat.animate(view).setListener(null);
                        // Restores the view, for instance to full alpha, so a recycled view is not
                        // reused invisible.
                        resetRemovedView(view);
                        runningRemovals.remove(holder);
                        dispatchRemoveFinished(holder);
                        // Checked after the holder leaves runningRemovals, so the last holder to
                        // end triggers the finished dispatch.
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    private void runAdd(final RecyclerView.ViewHolder holder)
    {
        final View view = holder.itemView;
        runningAdditions.add(holder);
        dispatchAddStarting(holder);
        animateAddImpl(view, ViewCompat.animate(view)).setDuration(getAddDuration())
                .setListener(new ViewPropertyAnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationCancel(View v)
                    {
                        // A cancelled add is restored to its end look; onAnimationEnd still
                        // follows and clears the bookkeeping.
                        clearAnimatedView(view);
                    }

                    @Override
                    public void onAnimationEnd(View v)
                    {
                        ViewCompat.animate(view).setListener(null);
                        resetAddedView(view);
                        runningAdditions.remove(holder);
                        dispatchAddFinished(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder)
    {
        View view = holder.itemView;
        // Cancelling a running animation fires its end callback, which takes the holder out of the
        // running lists.
        ViewCompat.animate(view).cancel();
        // A queued removal that never started is restored and reported finished.
        if (pendingRemovals.remove(holder))
        {
            clearAnimatedView(view);
            dispatchRemoveFinished(holder);
        }
        // A holder is either pending or delayed, never both, because pendingAdditions is cleared
        // before its holders move to delayedAdditions.
        if (pendingAdditions.remove(holder) || delayedAdditions.remove(holder))
        {
            clearAnimatedView(view);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations()
    {
        // Iterates over copies because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(pendingRemovals))
        {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(pendingAdditions))
        {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(delayedAdditions))
        {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(runningRemovals))
        {
            // Cancelling fires the end callbacks, which remove each holder from its running list.
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(runningAdditions))
        {
            ViewCompat.animate(holder.itemView).cancel();
        }
        // Reported even if no holder was tracked.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning()
    {
        // True while any holder is queued, delayed or animating.
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !runningRemovals.isEmpty() || !runningAdditions.isEmpty()
                || !delayedAdditions.isEmpty();
    }

    private void dispatchFinishedWhenDone()
    {
        if (!isRunning())
        {
            dispatchAnimationsFinished();
        }
    }
}
