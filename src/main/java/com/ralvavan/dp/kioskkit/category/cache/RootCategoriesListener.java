/*
 * Turns the data source's listener calls for a root category load into deliveries on its
 * RootCategoriesCallback. Loaded lists, failures and cancellations are delivered with the request
 * flags, plus the 0x20000 bit when the result carries it; failures and cancellations deliver a
 * null list. Every other kind of result delivers null with a BadParameter error and the plain
 * request flags. Root category updates are ignored.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.CategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

class RootCategoriesListener implements CategoryListener {

    final RootCategoriesCallback callback;
    /**
     * These are the flags of the originating request; every delivery starts from them.
     */
    final int requestFlags;

    RootCategoriesListener(RootCategoriesCallback callback, int requestFlags) {
        this.callback = callback;
        this.requestFlags = requestFlags;
    }

    @Override
    public void onRootCategoriesLoaded(List<Category> categories, int flags, ConnectionError connectionError) {
        // Example: requestFlags 0x3 with result flags 0x20000 give 0x20003, while result flags 0x8
        // leave 0x3, since no other bit of the result is copied.
        int updateFlags = requestFlags;
        // carry the 0x20000 flag of the result over to the request flags
        if ((flags & 0x20000) == 0x20000) {
            updateFlags |= 0x20000;
        }
        callback.deliver(categories, updateFlags, connectionError);
    }

    @Override
    public void onRootCategoriesUpdated(List<Category> categories, int flags, ConnectionError connectionError) {

    }

    @Override
    public void onFailure(int flags, ConnectionError error) {
        int updateFlags = requestFlags;
        if ((flags & 0x20000) == 0x20000) {
            updateFlags |= 0x20000;
        }
        // A failed load delivers no list together with the error it received.
        callback.deliver(null, updateFlags, error);
    }

    @Override
    public void onCancelled(int flags, ConnectionError error) {
        int updateFlags = requestFlags;
        if ((flags & 0x20000) == 0x20000) {
            updateFlags |= 0x20000;
        }
        // An error that counts as no error is replaced by the noError constant, so a plain
        // cancellation reaches the caller as a success with a null list.
        if (ConnectionError.isNoError(error)) {
            callback.deliver(null, updateFlags, ConnectionError.noError);
        } else {
            callback.deliver(null, updateFlags, error);
        }
    }

    @Override
    public void onCategoriesLoaded(String categoryId, List<Category> categories, int flags, ConnectionError connectionError) {
        // Subcategory, issue and title results don't answer a root category request. Each such
        // result is therefore answered with a BadParameter error and no list, without looking at
        // the result's own flags.
        callback.deliver(null, requestFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter ,"retrieveAllRootCategories : Expected categories but got subcategories"));
    }

    @Override
    public void onCategoriesUpdated(String categoryId, List<Category> categories, int flags, ConnectionError connectionError) {
        callback.deliver(null, requestFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter ,"retrieveAllRootCategories : Expected categories but got subcategories"));
    }

    @Override
    public void onIssuesLoaded(String categoryId, List<Issue> retailUnits, List<Category> droidCategories, int flags, ConnectionError connectionError) {
        callback.deliver(null, requestFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter ,"retrieveAllRootCategories : Expected categories but got issues and subcategories"));
    }

    @Override
    public void onProductsLoaded(String categoryId, List<Title> products, List<Category> droidCategories, int flags, ConnectionError connectionError) {
        callback.deliver(null, requestFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter ,"retrieveAllRootCategories : Expected categories but got titles and subcategories"));
    }

    @Override
    public void onIssuesUpdated(String categoryId, List<Issue> retailUnits, List<Category> droidCategories, int flags, ConnectionError connectionError) {
        callback.deliver(null, requestFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter ,"retrieveAllRootCategories : Expected categories but got issues and subcategories persisted"));
    }

    @Override
    public void onProductsUpdated(String categoryId, List<Title> products, List<Category> droidCategories, int flags, ConnectionError connectionError) {
        callback.deliver(null, requestFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter ,"retrieveAllRootCategories : Expected categories but got titles and subcategories persisted"));
    }
}
