/*
 * Search screen that swaps result fragments into one container and fades a touch-zone overlay
 * around them. performSearch clears the back stack and pushes a QuerySearchFragment,
 * onItemSelected stacks an IssueSearchFragment above it, and back presses pop them one at a time.
 * Leaving the last entry goes through getConfiguredWindow, which clips the container shut and
 * fades the overlay before calling the superclass. A custom ConnectivityNotifier anchors retry
 * snackbars to the root view and refreshes Refreshable fragments on retry.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.issues.BaseConnection;
import com.ralvavan.dp.kiosksearch.activity.fragment.IssueSearchFragment;
import com.ralvavan.dp.kiosksearch.activity.fragment.QuerySearchFragment;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueItem;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.fragment.Refreshable;
import com.ralvavan.utils.view.StoreModelUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * This activity represents the "search" page.
 */
public class SearchKioskActivity extends BaseSearchActivity
        implements QuerySearchFragment.OnItemSelectedListener
{

    protected View rootView;

    /**
     * Overlay faded to alpha 1 when results open and back to 0 when they close.
     */
    protected View touchZone;
    /**
     * Container for the search fragments; its clip bounds are animated when it closes.
     */
    protected View fragmentRootView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (StoreModelUtils.isSmartphone(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.rootView = this.findViewById(R.id.rootview);

        this.touchZone = this.findViewById(R.id.search_touchzone);

        this.fragmentRootView = this.findViewById(R.id.search_fragment_root_view);

        // Entries already in the fragment manager, as after the activity is recreated, mean
        // results are showing, so the overlay is set to full alpha at once.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            this.setTouchZoneVisible(true);
        }
    }

    @Override
    protected void registerExpiredSessionReceiver()
    {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            getConfiguredWindow();
        }
        else
        {
            super.registerExpiredSessionReceiver();
        }
    }

    @Override
    void checkAppInitialized()
    {
        this.setContentView(R.layout.activity_search);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        hideKeyboard();
        // With one entry or none, back closes the results through getConfiguredWindow; with two,
        // such as results plus an opened issue, it pops back to the results.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
        {
            getConfiguredWindow();
        }
        else
        {
            this.dismissRecentList();
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    void performSearch(String query)
    {
        animateTouchZone(true);
        dismissRecentList();
        // Clearing the whole stack before pushing leaves just the new results once both queued
        // operations run, so the next back press closes the results.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.search_fragment_root_view, QuerySearchFragment.newInstance(query), "issuefragment").commit();
    }

    @Override
    public void getConfiguredWindow()
    {
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            super.getConfiguredWindow();
        }
        else
        {
            // Clip-bounds animation needs API 18; older devices only fade the overlay before
            // calling the superclass.
            if (Build.VERSION.SDK_INT >= 18)
            {
                ObjectAnimator anim = createClipAnimator(false);
                anim.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Runs after the 200 ms clip ends, hiding the container before the overlay
                        // fades and the superclass continues; the qualified super reaches past
                        // this class's override.
                        fragmentRootView.setVisibility(View.GONE);
                        animateTouchZone(false);
                        SearchKioskActivity.super.getConfiguredWindow();
                    }


                });
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.start();
            }
            else
            {
                animateTouchZone(false);
                super.getConfiguredWindow();
            }
        }
    }

    private void setTouchZoneVisible(boolean visible)
    {
        touchZone.setAlpha(visible ? 1 : 0);
    }

    private void animateTouchZone(boolean show)
    {
        // A show request is skipped when the overlay is already at full alpha, so repeated
        // searches don't restart the fade; hide requests always run.
        if (!show || touchZone.getAlpha() != 1)
        {
            ViewPropertyAnimator anim = this.touchZone
                    .animate()
                    .alpha(show ? 1 : 0)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

            if (show)
            {
                anim.setInterpolator(new AccelerateInterpolator());
            }
            else
            {
                anim.setInterpolator(new DecelerateInterpolator());
            }
            anim.start();
        }
    }

    @Override
    public void onItemSelected(SearchIssueItem item)
    {
        hideKeyboard();
        // The issue fragment replaces the results in the container but is added to the back stack,
        // so back returns to the results.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.search_fragment_root_view,
                        IssueSearchFragment.newInstance(
                                item.getSearchTerm(),
                                item.getIssueId(),
                                item.getThumbnailUrl(),
                                item.getThumbnailPath()
                        )
                ).commit();

    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper()
    {
        return new ConnectivityNotifier(SearchKioskActivity.this)
        {
            @Override
            public void showRetrySnackbar(Context context, Intent intent)
            {
                VolleyError volleyError = (VolleyError) intent.getSerializableExtra(BaseConnection.intentVolleyError);

                // No retry snackbar is shown when isUnauthorized matches the error carried in the
                // intent.
                if (!isUnauthorized(volleyError))
                    super.showRetrySnackbar(context, intent);
            }

            @Override
            public View getAnchorView()
            {
                return rootView;
            }

            @Override
            public void onRetryRequested(Context context, Intent intent)
            {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();

                // Every fragment implementing Refreshable reloads on retry; the null check covers
                // getFragments returning null.
                if (fragments != null)
                    for (Fragment fragment : fragments)
                        if (fragment instanceof Refreshable)
                            ((Refreshable) fragment).refresh();
            }
        };
    }

    private static boolean isUnauthorized(VolleyError error)
    {
        // True only when the error has a network response with status 400; a null error, a missing
        // response or another status such as 500 gives false.
        return !(error == null || error.networkResponse == null || error.networkResponse.statusCode != 400);
    }

    @RequiresApi(18)
    private ObjectAnimator createClipAnimator(boolean show)
    {
        Rect fullClipRect = new Rect();
        this.fragmentRootView.getLocalVisibleRect(fullClipRect);

        Rect initialRect = new Rect(fullClipRect);
        Rect finalRect = new Rect(fullClipRect);

        // Showing grows the clip from zero height at the top to the full visible rectangle; hiding
        // shrinks it, so a 0,0,1080,1500 rectangle has its bottom animated from 1500 to 0.
        if (show)
        {
            initialRect.bottom = initialRect.top + 0; //top of the view
        }
        else
        {
            initialRect.bottom += 0;
            finalRect.bottom = initialRect.top; //top of the view
        }
        // RectEvaluator interpolates between the two rectangles and the animator applies each
        // through the view's clipBounds property.
        return ObjectAnimator.ofObject(fragmentRootView, "clipBounds", new RectEvaluator(), initialRect, finalRect);
    }
}
