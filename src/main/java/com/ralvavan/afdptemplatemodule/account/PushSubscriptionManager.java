/*
 * Manages push topics and issue subscriptions by passing work to collaborators that the
 * constructor fetches from the application singletons. Issue subscription goes through the
 * download API, which turns the resulting purchase state into success or failure. Topic
 * subscription loads page 2 of titles from the issue source and subscribes the push controller to
 * one topic per title id: silently when push is enabled, or through a forwarded callback when
 * subscriptions are loaded. Status queries read the push controller's stored preference, the
 * template settings and the connection API's session token. The context field is used only to
 * reach the push controller.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.TemplatePreferences;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.ArrayList;
import java.util.List;

public class PushSubscriptionManager implements PushSubscription {

    private Context context;
    /**
     * Protected, unlike the other collaborators, so subclasses can reach the settings directly.
     */
    protected TemplatePreferences notificationSettings;
    private IssueSource subscriptionService;
    private KioskConnectionApi accountService;
    private DownloadApi pushService;

    /**
     * Collaborators are resolved once from the application singletons, which must be initialised
     * before this is built.
     */
    public PushSubscriptionManager(Context context) {
        this.context = context;
        // The two services come from different factories: the presentation factory supplies the
        // download API and the manager factory supplies the issue source.
        pushService = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
        subscriptionService = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
        notificationSettings = TemplateApplication.getTemplateInstance().getFactory().getSettings();
        accountService = TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getConnectionApi();
    }

    @Override
    public void subscribe(final String titleID, final String publicationID, final SubscriptionCallback callback) {
        // The callback must be non-null. It is invoked for every download result.
        pushService.downloadIssueById(titleID, publicationID, new DownloadApi.DownloadListener() {
            @Override
            public void onDownloadResult(@Nullable Product2 issue, @Nullable String kioskId, @NonNull PurchaseState state) {
                switch (state) {
                    case SUCCESS:
                        callback.onSuccess();
                        break;
                    // Any state other than SUCCESS is reported as a failure carrying that state.
                    default:
                        callback.onFailure(state);
                        break;
                }
            }
        });
    }

    @Override
    public void setPushEnabled(boolean enable) {
        // Disabling drops all topic subscriptions at once.
        if (!enable) {
            PushController.getInstance(context).unsubscribe();
        } else {
            // Enabling subscribes one topic per title id on page 2. A null list or any connection
            // error leaves subscriptions unchanged and reports nothing.
            subscriptionService.loadPage(2, new ResultCallback<List<Title>>() {
                @Override
                public void onResult(@Nullable List<Title> items, int flag, @NonNull ConnectionError connectionError) {
                    // Titles are used only when the list is non-null and the error reports no
                    // error; the flag argument is ignored.
                    if (items != null && ConnectionError.isNoError(connectionError)) {
                        List<String> topicIdList = new ArrayList<>();
                        for (Title title : items) {
                            // Each title adds its id as a topic name in page order, and duplicate
                            // ids are passed on unchanged.
                            topicIdList.add(title.getId());
                        }

                        // No callback is passed here, so nothing observes the outcome of the topic
                        // subscription.
                        PushController.getInstance(context).subscribeTopics(topicIdList);
                    }
                }
            });
        }
    }

    @Override
    public void loadSubscriptions(@Nullable final PushController.TopicCallback callback) {
        // This makes the same page 2 load as setPushEnabled, but when a callback is given, every
        // path ends in it.
        subscriptionService.loadPage(2, new ResultCallback<List<Title>>() {
            @Override
            public void onResult(@Nullable List<Title> items, int flag, @NonNull ConnectionError connectionError) {
                // The list is built even when the load failed, so onError receives whatever ids
                // arrived, possibly none.
                List<String> topicIdList = new ArrayList<>();
                if (items != null) {
                    for (Title title : items) {
                        topicIdList.add(title.getId());
                    }
                }

                // With no error but a null list, an empty topic list is still subscribed.
                if (ConnectionError.isNoError(connectionError)) {
                    // The wrapper only null-checks the caller's callback, then forwards the list
                    // and error that the controller reports, not the local list.
                    PushController.getInstance(context).subscribeTopics(topicIdList, new PushController.TopicCallback() {
                        @Override
                        public void onSuccess(List<String> topicIdList) {
                            if (callback != null) {
                                callback.onSuccess(topicIdList);
                            }
                        }

                        @Override
                        public void onError(List<String> topicIdList, ConnectionError connectionError) {
                            if (callback != null) {
                                callback.onError(topicIdList, connectionError);
                            }
                        }
                    });
                } else {
                    // For example, a connection failure that still delivered three titles calls
                    // onError with those three ids and the failure error.
                    if (callback != null) {
                        callback.onError(topicIdList, connectionError);
                    }
                }

            }
        });
    }

    @Override
    public boolean isSubscribedToPush() {
        // Read from the push controller's stored preference, not from a server call.
        return PushController.getInstance(context).hasPreference(context, "isSubscribedToPush");
    }

    @Override
    public boolean isNotificationsEnabled() {
        // Unlike isSubscribedToPush, this reads the template settings and not the push controller.
        return notificationSettings.hasAnalyticsSetting();
    }

    @Override
    public boolean isLoggedIn() {
        // Login is judged only by a session token being present.
        return accountService.getSessionToken() != null;
    }
}
