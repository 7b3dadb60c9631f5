/*
 * Coordinates a postponed shared-element enter transition: postponeTransition holds it back and
 * names the view expected to carry it, and waitForDraw resumes it just before that view is drawn,
 * while a 200 ms timer resumes it anyway. The static pendingTransitionName is shared by both paths
 * and cleared by whichever resumes first. While it is null, any view passed to waitForDraw arms a
 * resume.
 */
package com.ralvavan.dp.kioskwidgets.cache;

import android.annotation.TargetApi;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

@TargetApi(21)
public class TransitionUtils {
    private static String pendingTransitionName;

    public static void postponeTransition(final AppCompatActivity activity,
                                          String transitionName) {
        activity.supportPostponeEnterTransition();
        // The Handler uses the calling thread's looper. The timer resumes the transition even if
        // no matching view ever draws.
        new Handler().postDelayed(
          new Runnable() {
              @Override
              public void run() {
                  activity.supportStartPostponedEnterTransition();
                  pendingTransitionName = null;
              }
          }, 200);
        pendingTransitionName = transitionName;
    }

    public static void waitForDraw(final View view) {
        // A named view only arms the resume when its transition name matches; with no name
        // pending, every view does.
        if (pendingTransitionName == null || pendingTransitionName.equals(view.getTransitionName())) {
            TransitionWaiter transitionWaiter = new TransitionWaiter(view);
            view.getViewTreeObserver()
                    .addOnPreDrawListener(transitionWaiter);
            view.addOnAttachStateChangeListener(transitionWaiter);
        }
    }

    public static void setActionBarTransitionName(AppCompatActivity activity) {
        View decorView = activity.getWindow()
                                 .getDecorView();
        // The container id is looked up by resource name at runtime, because it belongs to the
        // app's layout.
        View actionBarContainer = decorView.findViewById(getActionBarId(activity));
        if (actionBarContainer != null) {
            // A fixed transition name lets the action bar container be paired across activities.
            actionBarContainer.setTransitionName("ralvavan:action_bar");
        }
    }

    private static int getActionBarId(AppCompatActivity activity) {
        return activity.getResources()
                       .getIdentifier("storekit_detail_appBarLayout", "id", activity.getPackageName());
    }

    private static class TransitionWaiter
            implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        private final View view;

        public TransitionWaiter(final View view) {
            this.view = view;
        }

        @Override
        public void onViewAttachedToWindow(final View v) {
        }

        /**
         * A view that detaches before drawing drops both listeners, so nothing stays registered on
         * it.
         */
        @Override
        public void onViewDetachedFromWindow(final View v) {
            unregister(v);
        }

        /**
         * Removes itself first so it fires only once. Returning true lets this frame draw.
         */
        @Override
        public boolean onPreDraw() {
            unregister(view);
            // The view's context must be an AppCompatActivity, or this cast throws.
            AppCompatActivity activity = (AppCompatActivity) view.getContext();
            activity.supportStartPostponedEnterTransition();
            pendingTransitionName = null;
            return true;
        }

        private void unregister(View v) {
            v.getViewTreeObserver()
             .removeOnPreDrawListener(this);
            v.removeOnAttachStateChangeListener(this);

        }
    }
}
