/*
 * Declares how catalog titles are loaded by page, by range, singly, by parent title or by a list
 * of ids, with results delivered through ResultCallback rather than returned. A CatalogService is
 * supplied through setDelegate, alongside argument-free refresh, pause and resume calls.
 */
package com.ralvavan.dp.kioskwidgets.data.source;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;

import java.util.List;

public interface IssueSource {

    void refresh();

    void loadPage(int pageIndex, @NonNull ResultCallback<List<Title>> resultCallback);

    void attach(Context context);

    void setDelegate(CatalogService delegate);

    void loadIssues(@NonNull String titleId, int size, int number, int pageIndex, @NonNull ResultCallback<List<Title>> resultCallback);

    void loadIssue(@NonNull String issueId, int pageIndex, @NonNull ResultCallback<Title> resultCallback);

    void loadIssuesByIds(@NonNull List<String> ids, int page, boolean oldestFirst, int number, int pageSize,
            @NonNull ResultCallback<List<Title>> resultCallback);

    void pause();

    void loadPageRange(int itemId, int first, int last, @NonNull ResultCallback<List<Title>> resultCallback);

    void resume();
}
