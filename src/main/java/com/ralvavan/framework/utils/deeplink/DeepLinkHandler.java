/*
 * Contract for deep-link handling. An implementation checks whether a Uri can be opened and opens
 * it with a Context. It can also handle the Uri within an Activity, reporting through a
 * DeepLinkCallback and tagged with a DeepLinkSource, and it can reset its state.
 */
package com.ralvavan.framework.utils.deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public interface DeepLinkHandler {
    boolean open(Context context, Uri uri);

    boolean canOpen(Context context, Uri uri);

    void handleUri(Activity context, Uri uri, DeepLinkCallback callback, DeepLinkSource deepLinkSource);

    void reset();

    enum DeepLinkSource {
        deepLinkFromBanner,
        deepLinkFromExternal,
        deepLinkFromWebView,
        deepLinkFromReader
    }
}
