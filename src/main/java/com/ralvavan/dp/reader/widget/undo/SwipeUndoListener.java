package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import es.rba.historianationalgeographic.android.R;

/**
 * A {@link RecyclerView.OnItemTouchListener} to support closing undo view by swipe and dismissing by animation.
 * User swipes horizontally to left or right to dismiss.
 */
public class SwipeUndoListener implements RecyclerView.OnItemTouchListener {
    /**
     * Minimum fling velocity multiplied by 16. (pixels / 1000 ms)
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private int viewWidth;
    private long animDuration;

    private SwipeUndoControllerInterface controller;
    private RecyclerView recyclerView;

    private SwipeItemViews activeHolder;
    /**
     * The one item whose undo view is showing; at most one exists, and showing another first
     * validates this one.
     */
    private SwipeItemViews pendingUndoHolder;

    private VelocityTracker velocityTracker;

    private float downX;
    private float downY;
    private float deltaX;

    private int slideOffset;
    private int swipePosition;

    private float originalAlpha;

    private boolean swiping;
    /**
     * Set when a pending undo is closed by a new swipe, so the next onScrolled call keeps the
     * newly shown undo view open; that call clears it again.
     */
    private boolean skipNextScroll;
    private boolean canSwipeLeft;
    private boolean canSwipeRight;

    /**
     * True only while the user drags the list itself; swipes neither start nor move while it is
     * set.
     */
    private boolean dragging;

    /**
     * Constructs a new swipe-to-action touch listener for the given {@code recyclerView}
     *
     * @param recyclerView
     * @param controller
     */
    public SwipeUndoListener(RecyclerView recyclerView, SwipeUndoControllerInterface controller) {

        // Init the view width
        viewWidth = 1;

        // Obtain and set the system variables
        final ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());

        // Scaled distance the event is still considered a touch event
        touchSlop = configuration.getScaledTouchSlop();

        // react to a fast gesture (16x)
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;

        // Scaled maximum velocity of a touch swipe gesture
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Obtain the system animation time
        animDuration = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.recyclerView = recyclerView;
        skipNextScroll = false;
        this.controller = controller;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle and settling both count as idle here; only SCROLL_STATE_DRAGGING blocks
                // swipes.
                setIdle(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // When we scroll, the pending undo item is closed unless
                // it has just been closed.
                if (pendingUndoHolder != null && !skipNextScroll) {
                    // Scrolling validates the pending item: toggleUndoView on the pending holder
                    // takes the finishSwipe branch.
                    int position = SwipeUndoListener.this.recyclerView.getChildLayoutPosition
                            (pendingUndoHolder.itemView);
                    toggleUndoView(pendingUndoHolder, position);
                } else {
                    // Consumes the one-shot skip; this branch also runs when nothing is pending.
                    skipNextScroll = false;
                }
            }
        });
    }

    /**
     * Used to prevent swipe animations happening while the user is scrolling/flinging
     *
     * @param idle
     */
    public void setIdle(boolean idle) {
        dragging = !idle;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returns true only during a horizontal swipe, so RecyclerView stops scrolling and sends
        // the rest of the gesture to onTouchEvent.
        return handleTouchEvent(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // The result is ignored here, but MOVE, UP and CANCEL still update the swipe state.
        handleTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Dispatch {@link android.view.MotionEvent MotionEvent} to each view
     *
     * @param motionEvent
     * @return true if event handled, false otherwise
     */
    private boolean handleTouchEvent(MotionEvent motionEvent) {
        // The width is read lazily, on the first touch after the list is laid out; values below 2
        // count as not yet measured.
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            /**
             * User first touches the screen down
             */
            case MotionEvent.ACTION_DOWN: {

                // ignore touches while the list is being dragged
                if (dragging) {
                    break;
                }
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child instanceof ViewGroup) {
                    View undoLayout = child.findViewById(R.id.undo_layout);
                    View contentLayout = child.findViewById(R.id.content_layout);

                    // Every swipeable item must hold both ids; a missing one fails at once instead
                    // of later on a null view.
                    if (undoLayout == null || contentLayout == null) {
                        throw new AssertionError("Your itemView need to extends 'UndoItemView' : A swipeable " +
                                "view need two views (undo and content views)");
                    }

                    activeHolder = null;
                    // Reuse the pending undo holder if the same item is touched,
                    // otherwise create a new one.
                    if (pendingUndoHolder != null && pendingUndoHolder.itemView == child) {
                        // Reusing the pending holder keeps undoShown, so the undo layout itself is
                        // what gets dragged.
                        activeHolder = pendingUndoHolder;
                    }
                    if (activeHolder == null) {
                        activeHolder = new SwipeItemViews((ViewGroup) child);
                    }
                }

                if (activeHolder != null) {
                    // The user has selected one of the item
                    swipePosition = recyclerView.getChildLayoutPosition(activeHolder.itemView);
                    // Kept so a cancelled drag animates back to this alpha rather than to 1.
                    originalAlpha = ViewCompat.getAlpha(activeHolder.getVisibleView());

                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    canSwipeLeft = controller.canSwipeLeft(swipePosition);
                    canSwipeRight = controller.canSwipeRight(swipePosition);
                    // A tracker exists only for swipeable items; MOVE, UP and CANCEL all stop
                    // early while it is null.
                    if (canSwipeLeft || canSwipeRight) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        activeHolder = null;
                    }
                }
                break;
            }
            /**
             * User has released the touch
             */
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give pixels per second, matching the ViewConfiguration fling
                // thresholds.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses in the drag direction. Integer division: a
                // width of 1080 or 1081 both need more than 540 px.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Direction follows the fling, which matches the drag whenever dismiss is
                    // true.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // INVALID_POSITION and RecyclerView.NO_POSITION are both -1, so an item with no
                // layout position is never dismissed.
                if (dismiss && swipePosition != ListView.INVALID_POSITION) {
                    // dismiss
                    final SwipeItemViews holder = activeHolder;
                    holder.swipedLeft = deltaX < 0;
                    // Copied into finals because the fields are reset below, long before the
                    // animation ends.
                    final int position = swipePosition;
                    ViewCompat.animate(activeHolder.getVisibleView())
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animDuration)
                            .setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    // Hide the content view and display the undo view
                                    holder.contentLayout.setVisibility(View.INVISIBLE);
                                    // Content is put back in place while still hidden. If the undo
                                    // layout was the dragged view, finishSwipe resets it later.
                                    holder.contentLayout.setTranslationX(0);
                                    holder.contentLayout.setAlpha(1);

                                    // The pending holder gets validated; any other holder first
                                    // validates the old pending item, then shows its own undo
                                    // view.
                                    toggleUndoView(holder, position);
                                }

                                @Override
                                public void onAnimationCancel(View view) {
                                }
                            });
                } else {
                    // cancel
                    ViewCompat.animate(activeHolder.getVisibleView())
                            .translationX(0)
                            .alpha(originalAlpha)
                            .setDuration(animDuration)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                activeHolder = null;
                // All gesture state is cleared so the next ACTION_DOWN starts fresh.
                swipePosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }


            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || dragging) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                // This local shadows the field; the field is only written on release.
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                if (!swiping) {
                    // A swipe starts only past the touch slop and when mostly horizontal: with a
                    // slop of 24 and deltaX of 30, deltaY must stay under 15.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        swiping = true;
                        // Subtracting the slop lets the view start moving from zero instead of
                        // jumping by the slop distance.
                        slideOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                    }
                }
                // Checked on every move, so dragging into a forbidden direction ends the swipe;
                // the release then animates the view back.
                if (deltaX < 0 && !canSwipeLeft) {
                    // cannot swipe this item
                    swiping = false;
                }
                if (deltaX > 0 && !canSwipeRight) {
                    // cannot swipe this item
                    swiping = false;
                }
                if (swiping) {
                    ViewCompat.setTranslationX(activeHolder.getVisibleView(), deltaX - slideOffset);
                    final View visibleView = activeHolder.getVisibleView();
                    // Alpha fades linearly with distance, clamped to between 0 and originalAlpha.
                    // Example: alpha 1, width 1000, deltaX 250 gives 0.75.
                    ViewCompat.setAlpha(visibleView, Math.max(0f, Math.min(originalAlpha,
                            originalAlpha * (1f - Math.abs(deltaX) / viewWidth))));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                if (activeHolder != null && swiping) {
                    // cancel
                    ViewCompat.animate(activeHolder.getVisibleView())
                            .translationX(0)
                            .alpha(originalAlpha)
                            .setDuration(animDuration)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                activeHolder = null;
                swipePosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }
        }

        // Only an active swipe on ACTION_MOVE returns true; DOWN, UP and CANCEL never claim the
        // gesture.
        return false;
    }

    @TargetApi(11)
    private void toggleUndoView(SwipeItemViews p_holder, int p_position) {
        // Validate the pending undo action if it is the same view,
        // otherwise show the undo view of the given one.
        if (pendingUndoHolder != null && pendingUndoHolder == p_holder) {
            // Cleared before finishSwipe, so the controller callbacks run with no pending item.
            pendingUndoHolder = null;
            // Validation
            finishSwipe(p_holder);
        } else {
            // We first close any pending undo view.
            // We then show the undo view on the new element.
            closePendingUndo();

            showUndoView(p_holder);
        }
    }

    /**
     * Close and validate the pending undo action
     */
    private void closePendingUndo() {
        if (pendingUndoHolder != null) {
            int position = recyclerView.getChildLayoutPosition(pendingUndoHolder.itemView);
            // Re-enters toggleUndoView, which takes the validate branch because this holder is the
            // pending one.
            toggleUndoView(pendingUndoHolder, position);
            pendingUndoHolder = null;
            // Keeps the next onScrolled call from closing the undo view shown right after this.
            skipNextScroll = true;
        }
    }

    /**
     * Display the undo view and inform that the undo action is pending
     *
     * @param p_holder A {@link SwipeUndoListener.SwipeItemViews} object
     */
    private void showUndoView(SwipeItemViews p_holder) {
        pendingUndoHolder = p_holder;
        // Makes getVisibleView return the undo layout, so a further swipe on this item drags the
        // undo view.
        p_holder.undoShown = true;
        pendingUndoHolder.undoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel the undo action.
     * Make appear again the initial view.
     *
     * @param p_view The item {@link android.view.View View} holding the pending undo view.
     */
    public void cancelUndo(View p_view) {
        SwipeItemViews holder = null;
        if (pendingUndoHolder != null && pendingUndoHolder.itemView == p_view) {
            holder = pendingUndoHolder;
        }
        if (holder != null) {
            holder.undoLayout.setVisibility(View.GONE);
            // Content starts one full width to the right and transparent, then slides and fades
            // back in.
            holder.contentLayout.setTranslationX(viewWidth);
            holder.contentLayout.setAlpha(0);
            holder.contentLayout.setVisibility(View.VISIBLE);
            ViewCompat.animate(holder.contentLayout)
                    .translationX(0)
                    .alpha(1)
                    .setDuration(animDuration)
                    .setListener(null);
            // Once cleared, a later scroll or swipe no longer validates this item.
            pendingUndoHolder = null;
        }
    }

    /**
     * Validate the pending undo action
     *
     * @param p_view The item {@link android.view.View View} holding the pending undo view.
     */
    public void triggerUndo(View p_view) {
        SwipeItemViews holder = null;
        if (pendingUndoHolder != null && pendingUndoHolder.itemView == p_view) {
            holder = pendingUndoHolder;
        }
        if (holder != null) {
            // Uses the adapter position here, while the other paths use layout positions; the
            // holder is pending, so this validates it.
            int position = recyclerView.getChildAdapterPosition(holder.itemView);
            toggleUndoView(holder, position);
        }
    }

    private void finishSwipe(SwipeItemViews p_holder) {
        // The direction comes from the release that dismissed this item; zero or positive
        // reports right.
        if (p_holder.swipedLeft) {
            controller.onSwipedLeft(recyclerView, p_holder.itemView);
        } else {
            controller.onSwipedRight(recyclerView, p_holder.itemView);
        }
        // The item is removed from the view so we reinit the old one undo view.
        p_holder.contentLayout.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Show the content view again
                p_holder.contentLayout.setVisibility(View.VISIBLE);

                // The undo layout's translation and alpha are reset as well, since it may have
                // been the dragged and faded view.
                p_holder.undoLayout.setVisibility(View.GONE);

                // Reset the undo view properties
                p_holder.undoLayout.setTranslationX(0);
                p_holder.undoLayout.setAlpha(1);
            }
        }, animDuration);
    }

    /**
     * Groups an item's root, undo and content views for one gesture or for the pending undo.
     */
    public class SwipeItemViews {

        final View itemView;
        final View undoLayout;
        final View contentLayout;
        boolean undoShown;
        boolean swipedLeft;

        /**
         * @param p_viewGroup A view that which has an undo layout view (with
         *                    id=@id/undo_layout) and a content layout view (with id=@id/content_layout)
         */
        public SwipeItemViews(ViewGroup p_viewGroup) {
            itemView = p_viewGroup;
            undoLayout = p_viewGroup.findViewById(R.id.undo_layout);
            contentLayout = p_viewGroup.findViewById(R.id.content_layout);
            undoShown = false;
        }

        /**
         * This is the layout on top and the one that gets dragged: the undo view once shown, the
         * content view otherwise.
         */
        View getVisibleView() {
            return undoShown ? undoLayout : contentLayout;
        }
    }

}
