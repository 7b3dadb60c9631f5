/*
 * Contract for loading, searching, purchasing, downloading and opening issues for the kiosk
 * widgets. It extends the cache and download-manager listener interfaces, so any implementation
 * also receives their callbacks. Loads return nothing and hand their results to a ResultCallback,
 * while purchases and downloads report through a TextListener or an IssueReadyListener.
 * DefaultServiceLocator supplies an IssuePresenter as the implementation.
 */
package com.ralvavan.dp.kioskwidgets.service.issue.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.items.ItemsApi;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.cache.CacheListener;
import com.ralvavan.dp.kioskwidgets.issue.presenter.IssuePresenter;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoFactory;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.List;
import java.util.Map;

/**
 * Provides common operations with regards to issues.
 * Loading issues, purchasing and interacting with the Cache
 */
public interface IssueService extends CacheListener, ZaveDownloadManager.ZaveDownloadManagerListener {

    void setItemsApi(ItemsApi api);

    void setTaskInfoFactory(TaskInfoFactory factory);

    /**
     * Completion callback with no arguments, for operations that only need to signal that they
     * finished.
     */
    interface IssueServiceListener {
        void onDone();
    }

    void refresh();

    void stopDownloads();

    void cancelDownloads();

    /**
     * Takes an Activity rather than a plain Context; itemUUID selects the item, and extras may be
     * null.
     */
    void openReader(@NonNull final Activity context, @NonNull IssueKiosk issue, @NonNull String itemUUID, @Nullable Map<String, Object> extras);

    /**
     * Sorted variant of loadIssuesPaged, in which the fixed filters, the filters and the sorting
     * are all optional.
     */
    void loadIssuesPagedSorted(int page, int size, int storeId, @Nullable Map<String, Object> fixedFilters, @Nullable Filter2 filters, @Nullable SortOrder sorting, @NonNull ResultCallback<List<IssueKiosk>> callback);

    void loadIssuesPaged(int page, int size, int storeId, @Nullable Map<String, Object> fixedFilters, @NonNull ResultCallback<List<IssueKiosk>> callback);

    void searchIssues(@NonNull String searchTerm, int page, int size, int storeId, @Nullable Map<String, Object> filters, @NonNull ResultCallback<List<IssueKiosk>> callback);

    void loadIssuesPage(@NonNull String id, int page, int size, int storeId, @NonNull ResultCallback<List<IssueKiosk>> callback);

    void loadIssue(@NonNull String id, int storeId, @NonNull ResultCallback<IssueKiosk> callback);

    void loadIssues(@NonNull List<String> ids, int storeId, @NonNull ResultCallback<List<IssueKiosk>> callback);

    void loadIssueList(@NonNull String listId, int storeId, @NonNull ResultCallback<List<IssueKiosk>> callback);

    /**
     * Takes a result limit and a category query instead of page and store arguments.
     */
    void loadIssuesWithFilter(int limit, @NonNull IssueCategoryQuery filterCategory, @NonNull ResultCallback<List<IssueKiosk>> callback);

    void purchaseIssueWithCallback(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormat sourceFormat, @NonNull TextListener callback);

    /**
     * A null itemUUID is allowed here and in checkStorageAndDownload.
     */
    void cancelDownload(@NonNull Context context, @NonNull IssueKiosk issue, @Nullable String itemUUID);

    void checkStorageAndDownload(@NonNull Context context, @NonNull IssueKiosk issue, @Nullable String itemUUID, IssueReadyListener listener);

    void deleteAllSources(@NonNull IssueKiosk issue);

    /**
     * Takes only a new DialogListener, whereas initialize also takes the context and a
     * ReaderListener.
     */
    void reattach(DialogListener listener);

    void initialize(Context context, IssuePresenter.ReaderListener readerListener, DialogListener dialogListener);
}
