/*
 * Shows a toolbar screen holding a LibraryListView that loads the library of one title, and
 * reloads it when connectivity comes back and a retry is requested.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.storekit.activity.StoreKitToolbarActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;

/**
 * The library issues of one title, opened from a library title card. The title travels in the
 * "currentTitleId" and "currentTitleName" extras.
 */
public class NextGenIssuesLibraryActivity extends StoreKitToolbarActivity
{
    private LibraryListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String titleName = getIntent().getStringExtra("currentTitleName");
        // With a missing or empty name, the toolbar keeps its default title.
        if (!TextUtils.isEmpty(titleName))
        {
            setTitle(titleName);
        }

        listView = new LibraryListView(this);
        getContentFrame().addView(listView);
        // The list starts loading as soon as it is added to the content frame.
        listView.new LoadOptions().forLibrary(getIntent().getStringExtra("currentTitleId")).execute();
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper()
    {
        return new ConnectivityNotifier(this)
        {
            @Override
            public View getAnchorView()
            {
                // Connectivity notices are anchored to the activity's coordinator layout.
                return coordinatorLayout;
            }

            @Override
            public void onRetryRequested(Context context, Intent intent)
            {
                // Reloads the list that onCreate created, so a retry reaches the same view and the
                // same title.
                listView.new LoadOptions().reload().execute();
            }
        };
    }
}
