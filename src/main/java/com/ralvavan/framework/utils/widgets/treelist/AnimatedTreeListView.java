package com.ralvavan.framework.utils.widgets.treelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TreeListView where expand and collapse jobs have a custom behaviour.
 */
public class AnimatedTreeListView extends TreeListView {

    /**
     * Shared instance, set only briefly while a row is measured.
     */
    static final AbsListView.LayoutParams matchWidthParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * false while a collapse has been requested but not yet applied to the flattened adapter.
     * lastPosition is the item it applies to.
     */
    protected boolean idle = true;
    protected int lastPosition;

    protected boolean animationsEnabled = false;

    /**
     * Flattened positions whose next getView starts an animation; the value is true for a
     * collapse.
     */
    protected SparseArray<Boolean> pendingPositions = new SparseArray<>();
    protected Map<Animation, View> runningAnimations = new HashMap<>();

    /**
     * Simple Constructor.
     *
     * @param context A context used to inflate the view from its defined layout.
     */
    public AnimatedTreeListView(Context context) {
        super(context);
    }

    /**
     * Debug logging hook; does nothing.
     */
    private final static void logDebug(String message) {
    }

    /**
     * Set a value to the {@link ITreeAdapter} which is the dataset of this TreeListView.
     *
     * @param treeAdapter A {@link ITreeAdapter} with at least 1 element inside of it.
     */
    @Override
    public void setTreeAdapter(ITreeAdapter treeAdapter) {
        this.treeAdapter = treeAdapter;
        this.flatAdapter = treeAdapter != null ? new AnimatedTreeAdapter(this.treeAdapter) : null;
        super.setAdapter(flatAdapter);
    }

    @Override
    protected void expandItem(int position) {
        // Applies any deferred collapse first, so ranges and positions are current before
        // expanding.
        position = positionAfterPendingCollapse(position);
        dispatchPendingCollapse();
        lastPosition = position;
        // Expands first so the child range exists; its new rows are then animated in.
        super.expandItem(position);

        FlattenedTreeAdapter.Range range = flatAdapter.findChildRange(position);
        if (range != null) {
            scheduleAnimations(false, range.start, range.end);
        }
    }

    /**
     * The position that the clicked row will have once the deferred collapse has removed its rows.
     */
    private int positionAfterPendingCollapse(int position) {
        if (!idle) {
            FlattenedTreeAdapter.Range pending = flatAdapter.findChildRange(lastPosition);
            if (pending != null && position > pending.end) {
                position -= pending.end - pending.start + 1;
            }
        }
        return position;
    }

    private void dispatchPendingCollapse() {
        if (!idle) {
            super.collapseItem(lastPosition);
            idle = true;
        }
    }

    @Override
    protected void collapseItem(int position) {
        // The collapse is deferred: children stay in the adapter while they slide out, and are
        // removed when the last animation ends or by finishRunnable.
        position = positionAfterPendingCollapse(position);
        dispatchPendingCollapse();

        lastPosition = position;
        idle = false;

        FlattenedTreeAdapter.Range range = flatAdapter.findChildRange(position);
        if (range != null) {
            scheduleAnimations(true, range.start, range.end);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleAnimations(boolean isCollapse, int start, int end) {
        pendingPositions.clear();
        runningAnimations.clear();

        final int MAX_CELLS = 25;
        // At most 25 rows, counted from the first child, are animated. The rest are simply removed
        // or shown.
        for (int i = start; i <= end && pendingPositions.size() < MAX_CELLS; i++) {
            logDebug("Scheduling animation for " + (getFirstVisiblePosition() + i));
            pendingPositions.put(i, isCollapse);
        }

        ((AnimatedTreeAdapter) getAdapter()).notifyDataSetChanged();
        // Rows never bound by getView never start or end an animation. This timer, just past the
        // 250 ms duration, finishes the collapse anyway, and only the latest schedule's timer is
        // kept.
        removeCallbacks(finishRunnable);
        postDelayed(finishRunnable, 300L);
    }

    /**
     * Create an animation regarding the position and the {@link View} on which the animation should be applied to.
     *
     * @param view           The view to apply the animation to.
     * @param isCollapse     {@code true} if we want to collapse this {@code view}, {@code false} otherwise.
     * @param position       The position of the {@code view} in the flattened list.
     * @param localPosition  The local position of the {@code view}.
     */
    @SuppressWarnings("UnusedParameters")
    protected Animation createAnimation(View view, Boolean isCollapse, int position, int localPosition) {
        // A null flag is treated as an expand.
        return new SlideAnimation(view, isCollapse != null ? isCollapse : false, localPosition);
    }

    /**
     * Create a layout params regarding the position and the {@link View} on which these params should be applied to.
     *
     * @param view           The view to apply the layout params to.
     * @param isCollapse     {@code true} if we want to collapse this {@code view}, {@code false} otherwise.
     * @param position       The position of the {@code view} in the flattened list.
     * @param localPosition  The local position of the {@code view}.
     */
    protected AbsListView.LayoutParams createLayoutParams(View view, Boolean isCollapse, int position, int localPosition) {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * An implementation of the FlattenedTreeAdapter in order to customized elements when needed.
     */
    private class AnimatedTreeAdapter extends FlattenedTreeAdapter {

        public AnimatedTreeAdapter(ITreeAdapter root) {
            super(root);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            logDebug("Getting view " + position);

            View view = super.getView(position, convertView, parent);

            // Check if we have to animate this view.
            Boolean isCollapse = pendingPositions.get(position, null);
            if (isCollapse != null) {

                Range range = flatAdapter.findRange(position);
                int localPosition = flatAdapter.getLocalPosition(range, position);

                view.setLayoutParams(createLayoutParams(view, isCollapse, position, localPosition));

                Animation animation = createAnimation(view, isCollapse, position, localPosition);
                animation.setAnimationListener(isCollapse ? collapseListener : expandListener);

                view.startAnimation(animation);

                pendingPositions.remove(position);
                runningAnimations.put(animation, view);

                logDebug("Scheduled animation for view " + position
                        + " is now live, it will " + (isCollapse ? "collapse" : "expand")
                        + " and starts at " + view.getLayoutParams().height
                        + " " + animation.hashCode());
            } else {
                // Rows that are not animated get default params and lose any animation left on a
                // recycled view.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                view.clearAnimation();
            }

            // Undoes the GONE that collapseListener sets on views that may be recycled.
            view.setVisibility(View.VISIBLE);

            return view;
        }
    }

    /**
     * A simple sliding animation for expanding and collapsing items.
     */
    private class SlideAnimation extends Animation {
        View view;
        boolean collapsing;
        int baseHeight;

        SlideAnimation(View view, boolean isCollapsing, int localPosition) {
            this.view = view;
            this.collapsing = isCollapsing;

            // Calculate the base height.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Measures with temporary wrap-content params at the list's exact width and unbounded
            // height, then restores the row's own params.
            view.setLayoutParams(matchWidthParams);
            view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.setLayoutParams(lp);

            baseHeight = view.getMeasuredHeight();

            logDebug("Created animation " + hashCode() + " for view " + view + " with a base of " + baseHeight);

            setDuration(250);
            setInterpolator(isCollapsing ? accelerateInterpolator : decelerateInterpolator);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            // Expanding slides from the right edge to 0, collapsing from 0 to the right edge.
            // Width 400 at 0.25 while expanding gives dx 300.
            float dim = !collapsing ? 1 - interpolatedTime : interpolatedTime;
            float dx = dim * view.getMeasuredWidth();

            matrix.setTranslate(dx, 0);
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            logDebug("Collapse start (pending: " + pendingPositions.size() + ", running: " + runningAnimations.size() + ")");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            logDebug("Collapse end (pending: " + pendingPositions.size() + ", running: " + runningAnimations.size() + ") " + animation.hashCode());
            // null if a later schedule or finishRunnable already cleared the map.
            View view = runningAnimations.get(animation);

            if (view != null) {
                // Hides the row until the real collapse removes it.
                view.setVisibility(View.GONE);
            }

            runningAnimations.remove(animation);

            if (runningAnimations.isEmpty() && !idle) {
                logDebug("No animation running, dispatching collapse");
                dispatchPendingCollapse();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private Animation.AnimationListener expandListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            logDebug("Expand start (pending: " + pendingPositions.size() + ", running: " + runningAnimations.size() + ")");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            logDebug("Expand end (pending: " + pendingPositions.size() + ", running: " + runningAnimations.size() + ")");

            runningAnimations.remove(animation);

            if (runningAnimations.isEmpty()) {
                logDebug("Expanding done.");
                ((AnimatedTreeAdapter) getAdapter()).notifyDataSetChanged();
                pendingPositions.clear();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    // Fallback run after the animations should be over: finishes any pending collapse and resets the animation state.
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Completes a collapse whose animations never ran or finished, then drops all
            // animation state.
            dispatchPendingCollapse();
            pendingPositions.clear();
            runningAnimations.clear();
        }
    };
}
