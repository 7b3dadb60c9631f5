package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stubs.server.ContentServer;

/**
 * Test support for the app's tests (other packages): {@link SampleIssue#keep} through the app's
 * kiosk controller, the server's sample issue kept in the kiosk cache.
 */
public final class CachedSampleIssue {

    private CachedSampleIssue() {
    }

    public static Issue keep(Context context, ContentServer server, boolean inLibrary) {
        return SampleIssue.keep(KioskKitController.getInstance(context), SampleIssue.contentUrl(server), inLibrary);
    }
}
