/*
 * Contract for requesting titles by id list, by category, by page, all at once, or one by id and
 * version. Results reach the caller through a ResultCallback rather than a return value. Requests
 * take offset or page, limit and orderBy values, and cancel, release and clear act on the service
 * itself.
 */
package com.ralvavan.dp.kioskkit.remote.request;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface CatalogService
{
    void fetchTitlesByIds(@NonNull List<String> listTitlesId, boolean fetchAllVersions, int offset, int limit, int orderBy, @NonNull ResultCallback<List<Title>> resultCallback);

    void fetchTitles(int offset, int limit, int orderBy, @NonNull ResultCallback<List<Title>> resultCallback);

    void fetchCategoryTitles(@NonNull String categoryId, int offset, int limit, int orderBy, @NonNull ResultCallback<List<Title>> resultCallback);

    void fetchTitle(@NonNull String titleId, int version, @NonNull ResultCallback<Title> resultCallback);

    void fetchTitlesByPage(int pageId, int limit, int orderBy, @NonNull ResultCallback<List<Title>> resultCallback);

    void cancel();

    void release();

    void clear();
}
