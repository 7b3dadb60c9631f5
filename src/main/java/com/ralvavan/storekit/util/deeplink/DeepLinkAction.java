/*
 * Contract for one deep-link run: start processes a Uri and reports an intent, an error, a
 * malformed link or completion through ActionCallback; cancel stops it.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;

public interface DeepLinkAction {

    void start(Activity activity, Uri uri, DeepLinkHandler.DeepLinkSource source, DeepLinkAction.ActionCallback callback);

    void cancel();

    interface ActionCallback {
        void onIntentReady(Intent intentToLaunch);

        void onFinished();

        void onError(String title, String message);

        void onMalformedUrl();
    }


}
