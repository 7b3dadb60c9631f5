/*
 * Shows the subscription list screen by placing a SubscriptionNewListView in the toolbar
 * activity's content frame and feeding it the launch intent's extras. On phones the screen is
 * locked to portrait. A non-empty title id takes precedence over the sku list, and the origin-view
 * string is passed on only when it is non-empty. A retry from the connectivity helper replays the
 * same extras. The Up button rebuilds the parent back stack when the parent would otherwise be
 * missing.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.storekit.activity.StoreKitToolbarActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.utils.view.StoreModelUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;

public class NewSubscriptionActivity extends StoreKitToolbarActivity
{

    private SubscriptionNewListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (StoreModelUtils.isSmartphone(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be inflated before findViewById runs, and listView must be assigned
        // before loadExtras pushes values into it.
        LayoutInflater.from(this).inflate(R.layout.subscription_new_view, getContentFrame(), true);
        listView = (SubscriptionNewListView) findViewById(R.id.list_view);
        loadExtras();
    }

    private void loadExtras()
    {
        // With no extras at all nothing is set, so the list view starts no load from here.
        if (getIntent().getExtras() != null)
        {
            String titleId = getIntent().getExtras().getString("subscription_title_ID_key");
            String fromView = getIntent().getExtras().getString("subscription_from_view_key");
            ArrayList<String> skuList = getIntent().getExtras().getStringArrayList("subscription_sku_list_key");

            // Only one setter runs, and each setter starts a reload, so this starts one load. If
            // the title id is empty, the sku list is passed even when it is null; the list view
            // then shows its empty state.
            if (!TextUtils.isEmpty(titleId))
            {
                listView.setTitleId(titleId);
            }
            else
            {
                listView.setSkuList(skuList);
            }

            // When the origin is absent or empty, the list view keeps its default empty string.
            if (!TextUtils.isEmpty(fromView))
            {
                listView.setFromView(fromView);
            }

        }
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper()
    {
        return new ConnectivityNotifier(this)
        {
            @Override
            public void onRetryRequested(Context context, Intent retryIntent)
            {
                // A retry reads the same intent extras again and goes through the same setters, so
                // the load restarts from the beginning.
                loadExtras();
            }

            @Override
            public View getAnchorView()
            {
                return coordinatorLayout;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean toReturn = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // If the parent belongs to another task, a new back stack made of the parent and
                // its ancestors is started. Otherwise the activity navigates up within the current
                // task. Home is always consumed; other items go to the superclass.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent))
                {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                }
                else
                {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;

            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

}
