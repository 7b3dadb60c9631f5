/*
 * Keeps one view's display state as the caller invokes onAttached, onDetached and
 * removeFromParentView. Each fade's end listener first checks that the state is still the one its
 * fade set, so a later call during a fade wins and the stale callback is dropped.
 */
package com.ralvavan.utils.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.utils.DisplayStateType;

/**
 * The show and hide behaviour shared by RemoveableLinearLayout and RemoveableFrameLayout: the
 * layout fades in when attached to a window (ADDING, then ADDED) and fades out before it leaves its
 * parent on removeFromParentView (REMOVING, then REMOVED).
 */
class RemovableHelper {

    static final long DURATION = 250;

    private final View view;

    /**
     * Starts as REMOVED; only onAttached moves it on.
     */
    private DisplayStateType displayStateType = DisplayStateType.REMOVED;

    private OnAnimationEndListener onAnimationEnd;

    RemovableHelper(View view) {
        this.view = view;
    }

    DisplayStateType getDisplayStateType() {
        return displayStateType;
    }

    void setOnAnimationEnd(OnAnimationEndListener listener) {
        this.onAnimationEnd = listener;
    }

    void onAttached() {
        displayStateType = DisplayStateType.ADDING;
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(DURATION);
        fadeIn.setAnimationListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A removal or detach before the fade-in ends changes the state from ADDING, so no
                // appear callback fires.
                if (displayStateType == DisplayStateType.ADDING) {
                    displayStateType = DisplayStateType.ADDED;
                    if (onAnimationEnd != null) {
                        onAnimationEnd.onFinishedAppear(view);
                    }
                }
            }
        });
        view.startAnimation(fadeIn);
    }

    void onDetached() {
        // Any fade still pending then finds neither ADDING nor REMOVING and does nothing.
        displayStateType = DisplayStateType.REMOVED;
    }

    void removeFromParentView() {
        // Ignores a second call while already fading out, and a view with no ViewGroup parent.
        if (!(view.getParent() instanceof ViewGroup) || displayStateType == DisplayStateType.REMOVING) {
            return;
        }
        displayStateType = DisplayStateType.REMOVING;
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(DURATION);
        // Keeps the view transparent between the end of the fade and the posted removal, so it
        // does not flash back at full alpha.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (displayStateType != DisplayStateType.REMOVING) {
                    return;
                }
                // Posting moves the removal out of the animation callback, which runs while
                // drawing, so the parent is not changed mid-draw.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the kept fill-after state, so a view added again later is not left
                        // transparent.
                        view.clearAnimation();
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        // Set here as well, so the state ends REMOVED even when no parent was left
                        // to remove the view from.
                        displayStateType = DisplayStateType.REMOVED;
                        if (onAnimationEnd != null) {
                            onAnimationEnd.onFinishedDisappear(view);
                        }
                    }
                });
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Gives the start and repeat methods empty bodies, so each listener above only writes
     * onAnimationEnd.
     */
    private abstract static class SimpleListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
