/*
 * Declares the push-notification contract: subscribing a title and publication with a callback
 * that reports success or a purchase-state failure, toggling push, loading topic subscriptions,
 * and querying push, notification and login state.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskwidgets.push.PushController;

public interface PushSubscription {

    void subscribe(String titleID, String publicationID, SubscriptionCallback callback);

    void setPushEnabled(boolean enable);

    void loadSubscriptions(@Nullable PushController.TopicCallback callback);

    boolean isSubscribedToPush();

    boolean isNotificationsEnabled();

    boolean isLoggedIn();

    interface SubscriptionCallback {
        void onSuccess();

        void onFailure(@NonNull PurchaseState state);
    }
}
