/*
 * Extends the store intent factory with Context-based intents for an issue, a download, reading,
 * and subscriptions.
 */
package com.ralvavan.storekit.controller.service.issue;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.controller.navigation.intent.StoreKitIntentFactory;

public interface IntentFactory extends StoreKitIntentFactory {
    Intent issueIntent(Context context);

    Intent downloadIntent(Context context);

    Intent readIntent(Context context);

    Intent subscriptionIntent(Context context);
}
