/*
 * Shows the push settings list inside the toolbar activity's content frame, locked to portrait on
 * phones. The list view is inflated and loaded in onCreate. The connectivity notifier reloads its
 * model when a retry is requested and anchors its messages to the base coordinator layout.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;
import com.ralvavan.storekit.activity.StoreKitToolbarActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.utils.view.StoreModelUtils;

import es.rba.historianationalgeographic.android.R;

public class NextGenPushSettingsActivity extends StoreKitToolbarActivity
{
    private NextGenPushSettingsListView pushSettingsView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (StoreModelUtils.isSmartphone(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Inflated with attachToRoot false so the content frame supplies layout params, then added
        // explicitly below.
        pushSettingsView = (NextGenPushSettingsListView) LayoutInflater.from(this).inflate(R.layout.push_settings_view, getContentFrame(), false);
        pushSettingsView.updateModel(null);

        getContentFrame().addView(pushSettingsView);
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper()
    {
        return new ConnectivityNotifier(this)
        {
            @Override
            public void onRetryRequested(Context context, Intent intent)
            {
                // Repeats the same model load as onCreate, so a retry after a connectivity failure
                // refreshes the list.
                pushSettingsView.updateModel(null);
            }

            @Override
            public View getAnchorView()
            {
                return coordinatorLayout;
            }
        };
    }

}
