/*
 * A generic paged loader: loadResults fetches a page of results that begins after skip items, and
 * loadContainer fetches the enclosing container. Both callbacks echo the params back and are
 * annotated to receive a non-null error object.
 */
package com.ralvavan.storekit.controller.service;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ResultLoader<Params, Container, Result> {

    /**
     * skip is the count of results already loaded; for example, 0 asks for the first page.
     */
    void loadResults(Params params, int skip, PageCallback<Params, Result> callback);

    void loadContainer(Params params, ContainerCallback<Params, Container> callback);

    interface PageCallback<Params, Result> {
        void onResultLoaded(Params prms, Result result, @NonNull ConnectionError err);
    }

    interface ContainerCallback<Params, Container> {
        void onContainerLoaded(Params prms, Container container, @NonNull ConnectionError err);
    }
}
