package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for starting intents.
 */
public class IntentSupport {

    private static final AtomicInteger requestId = new AtomicInteger(1000);

    /**
     * @return true when an installed activity can handle the intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * @return a request code not given before in this process
     */
    public static int getUniqueRequestId() {
        return requestId.incrementAndGet();
    }
}
