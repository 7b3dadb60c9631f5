package com.ralvavan.storekit.controller.service.issue;

import android.content.Context;
import android.content.Intent;

public interface IntentFactory {
    /**
     * Each method builds a separate Intent from the given context.
     */
    Intent issueIntent(Context context);

    Intent downloadIntent(Context context);

    Intent readIntent(Context context);

    Intent settingsIntent(Context context);
}
