/*
 * Loads an issue's title and then its list of kiosk issues in two chained requests, reporting each
 * to a SectionLoadListener. The title comes from the subscription service, and only inside its
 * result callback is the issue list requested from the issue service, so the title can be passed
 * along with the issues. The Context argument is not stored.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.ItemLoader;
import com.ralvavan.storekit.listeners.SectionLoadListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class IssueDetailsLoader implements ItemLoader {

    private IssueService widgetService;
    private IssueSource issueRepository;

    public IssueDetailsLoader(Context context) {
        this.widgetService = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        this.issueRepository = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
    }

    @Override
    public void loadItem(final String id, final SectionLoadListener listener) {
        // First request; its result goes to the listener unchanged, including a null title or an
        // error.
        issueRepository.loadIssue(id, 259, new ResultCallback<Title>() {
            @Override
            public void onResult(@Nullable final Title title, int flag, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.onSectionLoaded(title, error);
                }

                // Sent after every title result, whatever its error, with the same id; the title
                // captured here is forwarded with each issue list.
                widgetService.loadIssueList(id, 259, new ResultCallback<List<IssueKiosk>>() {
                    @Override
                    public void onResult(@Nullable List<IssueKiosk> issues, int flag, @NonNull ConnectionError error) {
                        // skip empty intermediate results while more data is still coming
                        if (CollectionUtils.isNotEmpty(issues) || (0x10000 & flag) == 0) {
                            // Reached when the list has entries or bit 0x10000 of flag is clear,
                            // so an empty or null list with that bit clear still reaches the
                            // listener.
                            if (listener != null) {
                                listener.onSectionIssuesLoaded(issues, title, error);
                            }
                        }
                    }
                });
            }

        });
    }
}
