/*
 * Loads a single issue through the locator's issue service, either by its bundle id or as the
 * first ready-for-sale issue of a title. Both methods drop a result that has no data while bit
 * 0x10000 of flags is set, so the callback sees data or the answer with that bit clear.
 */
package com.ralvavan.storekit.controller.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.IssueDownloader;

import java.util.List;

/**
 * Controller that loads issues.
 */
public class IssueLoader implements IssueDownloader {

    private IssueService issueService;

    /**
     * Constructor
     */
    public IssueLoader() {
        issueService = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
    }


    @Override
    public void downloadIssue(String issueBundleId, final DownloadCallback callback) {
        issueService.loadIssue(issueBundleId, 259, new ResultCallback<IssueKiosk>() {

            @Override
            public void onResult(@Nullable IssueKiosk item, int flags, @NonNull ConnectionError error) {
                if (null != callback) {
                    if(item != null || (0x10000 & flags) == 0){
                        callback.onResult(item, error);
                    }
                }
            }
        });
    }

    @Override
    public void refreshIssue(final String titleBundleId, final DownloadCallback callback) {
        // Asks for at most one issue of the title that is ready for sale, so the first list
        // element is the whole answer.
        IssueCategoryQuery model = (IssueCategoryQuery) new IssueCategoryQuery.IssueCategoryQueryBuilder(titleBundleId)
                .setType(ConnectionConfig.IssueAvailability.ReadyForSale)
                .setLimit(1)
                .build();

        issueService.loadIssuesWithFilter(259, model, new ResultCallback<List<IssueKiosk>>() {

            @Override
            public void onResult(@Nullable List<IssueKiosk> items, int flags, @NonNull ConnectionError error) {
                if (null != callback) {
                    if ((items != null && !items.isEmpty()) || (0x10000 & flags) == 0) {
                        // An empty or null list with the bit clear is reported as a null issue
                        // with its error. For example, [] with the bit set is skipped, while []
                        // with it clear gives onResult(null, error).
                        callback.onResult(items != null && !items.isEmpty() ? items.get(0) : null, error);
                    }
                }
            }
        });
    }
}
