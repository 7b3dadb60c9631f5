/*
 * Implements the kiosk settings by delegating to the PushController singleton, which is fetched on
 * every call. Getters therefore report its current state rather than a value held here. Turning
 * push off unsubscribes directly. Turning push on loads titles from the subscription service and
 * subscribes to one topic per title id inside the result callback. Automatic download maps
 * straight onto PushController's cloud-connect flag.
 */
package com.ralvavan.afdptemplatemodule.settings.kiosk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.ArrayList;
import java.util.List;

public class KioskSettingsController implements KioskSettings {

    private Context context;
    private IssueSource kioskDownloader;

    public KioskSettingsController(Context context) {
        this.context = context;
        // The subscription service is looked up once, from the application's kiosk manager
        // factory, when the controller is built.
        this.kioskDownloader = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
    }

    @Override
    public boolean isPushEnabled() {
        return PushController.getInstance(context).isSubscribedToPush(context);
    }

    @Override
    public void setPushEnabled(boolean enabled) {
        if (!enabled) {
            // Unsubscribe from any existing topic
            PushController.getInstance(context).unsubscribe();
        }
        else {
            // Subscribe to all my titles
            kioskDownloader.loadPage(2, new ResultCallback<List<Title>>() {
                @Override
                public void onResult(@Nullable List<Title> result, int totalNumberOfItems, @NonNull ConnectionError error) {
                    // A null result or an error skips subscribing entirely, and the failure is not
                    // reported to the caller.
                    if (result != null && ConnectionError.isNoError(error)) {
                        // get all the titles's id to [subscribe topic]
                        List<String> topics = new ArrayList<String>();
                        // Each topic is a title id, kept in the order the page returned them.
                        for (Title bundleTitle : result) {
                            topics.add(bundleTitle.getId());
                        }
                        PushController.getInstance(context).subscribeTopics(topics);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAutoDownloadEnabled() {
        return PushController.getInstance(context).isCloudConnectEnabled(context);
    }

    @Override
    public void setAutoDownloadEnabled(boolean enabled) {
        PushController.getInstance(context).setCloudConnectEnabled(enabled);
    }
}
