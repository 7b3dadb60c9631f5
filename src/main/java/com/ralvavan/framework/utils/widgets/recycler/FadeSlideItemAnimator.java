package com.ralvavan.framework.utils.widgets.recycler;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose removals and additions are described by the subclass: it prepares an added
 * view, gives the view's animation to the subclass to fill (e.g. a slide and a fade), and resets
 * the view once the animation ends or is cancelled. Moves and changes are animated as by
 * {@link DefaultItemAnimator}.
 */
public abstract class FadeSlideItemAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    /** Puts a view whose animation is cancelled back in its resting state. */
    protected abstract void clearAnimatedView(View view);

    /** Fills the animation of a removed view. */
    protected abstract ViewPropertyAnimatorCompat animateRemoveImpl(View view, ViewPropertyAnimatorCompat animation);

    /** Resets a removed view once its animation has ended. */
    protected abstract void resetRemovedView(View view);

    /** Puts an added view in its state before the animation. */
    protected abstract void prepareAddView(View view);

    /** Fills the animation of an added view. */
    protected abstract ViewPropertyAnimatorCompat animateAddImpl(View view, ViewPropertyAnimatorCompat animation);

    /** Resets an added view once its animation has ended. */
    protected abstract void resetAddedView(View view);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        prepareAddView(holder.itemView);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            pendingRemovals.remove(holder);
            final View view = holder.itemView;
            running.add(holder);
            dispatchRemoveStarting(holder);
            animateRemoveImpl(view, ViewCompat.animate(view).setDuration(getRemoveDuration()))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View v) {
                            ViewCompat.animate(view).setListener(null);
                            resetRemovedView(view);
                            finish(holder, true);
                        }
                    }).start();
        }
        for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            pendingAdditions.remove(holder);
            final View view = holder.itemView;
            running.add(holder);
            dispatchAddStarting(holder);
            animateAddImpl(view, ViewCompat.animate(view).setDuration(getAddDuration()))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(View v) {
                            clearAnimatedView(view);
                        }

                        @Override
                        public void onAnimationEnd(View v) {
                            ViewCompat.animate(view).setListener(null);
                            resetAddedView(view);
                            finish(holder, false);
                        }
                    }).start();
        }
    }

    private void finish(RecyclerView.ViewHolder holder, boolean removed) {
        if (running.remove(holder)) {
            if (removed) {
                dispatchRemoveFinished(holder);
            } else {
                dispatchAddFinished(holder);
            }
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        ViewCompat.animate(item.itemView).cancel();
        if (pendingRemovals.remove(item)) {
            clearAnimatedView(item.itemView);
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            clearAnimatedView(item.itemView);
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !running.isEmpty() || super.isRunning();
    }
}
