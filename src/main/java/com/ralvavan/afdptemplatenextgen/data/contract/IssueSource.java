/*
 * Declares loading of one issue, of a title's other issues and of a title's details, each answered
 * through a callback.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.details.items.IssueItem;

import java.util.List;

public interface IssueSource
{
    interface IssueCallback
    {
        void onIssue(IssueKiosk issue, ConnectionError error);

        /**
         * In KioskRepository, results is null when the title is missing or hides more issues, and
         * may be empty when no issue is left.
         */
        void onIssues(List<Result<IssueItem>> results, ConnectionError error);
    }

    void loadIssue(@NonNull String id, IssueCallback callback);
    /**
     * requestKey lets the implementation drop answers to every list request but the latest.
     */
    void loadIssueList(@NonNull String titleId, @Nullable String currentIssueId, IssueCallback callback, @NonNull String requestKey);

    interface ItemDetailCallback
    {
        void onItemResult(Title result, int remaining, ConnectionError error);

    }
    void loadItem(String id, ItemDetailCallback callback);
}
