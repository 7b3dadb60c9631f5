/*
 * Declares library operations: loading last-read entries for a list of ids, registering the
 * callback for them, and opening an issue from an activity with a dialog listener.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadEntry;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;

import java.util.List;

public interface LibraryActions
{
    interface LastReadCallback
    {
        void onResult(List<LastReadEntry> lastReadEntries, @Nullable ConnectionError error);

    }

    void setCallback(LastReadCallback callback);
    void loadLastRead(List<String> lastReadIds, LastReadCallback callback);
    void openIssue(Activity activity, String issueId, DialogListener listener);
}
