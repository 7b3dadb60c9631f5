/*
 * Adds intent builders for the module's deep-link destinations to IntentFactory.
 * ModuleDeepLinkIntentResolver obtains one from the template application and adds extras to its
 * intents.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.controller.service.issue.IntentFactory;

public interface ModuleIntentFactory extends IntentFactory {

    Intent settingsIntent(Context context);

    Intent profileIntent(Context context);

    Intent libraryIntent(Context context);

    Intent storeIntent(Context context);

    Intent voucherIntent(Context context);

    Intent accountIntent(Context context);

}
