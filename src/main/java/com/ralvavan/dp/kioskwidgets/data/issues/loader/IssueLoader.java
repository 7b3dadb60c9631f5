/*
 * Declares the operations for listing issues as Product2 items: by page, by title, by a list of
 * ids, or filtered by order and requested count, with results passed to a ResultCallback rather
 * than returned. It also covers downloading or removing a single issue with an ItemSelectListener,
 * attaching a Context, and setting a SubscriptionService through setDataListener.
 */
package com.ralvavan.dp.kioskwidgets.data.issues.loader;

import android.content.Context;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.callback.item.ItemSelectListener;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.subscription.api.SubscriptionService;

import java.util.List;

public interface IssueLoader {

    void refresh();

    void loadPage(int pageIndex, ResultCallback<List<Product2>> resultCallback);

    void attach(Context context);

    void setDataListener(SubscriptionService subscriptionService);

    void downloadIssue(Product2 issue, String titleId, ItemSelectListener onTitleDownloadedClickListener);

    void loadIssues(String titleId, int pageIndex, ResultCallback<List<Product2>> resultCallback);

    void removeIssue(String issueId, ItemSelectListener onTitleDeletedClickListener);

    void loadFilteredIssues(String titleId, boolean oldestToRecent, int requestedNumber, ResultCallback<List<Product2>> resultCallback);

    void loadIssuesByIds(List<String> ids, int pageIndex, ResultCallback<List<Product2>> resultCallback);
}
