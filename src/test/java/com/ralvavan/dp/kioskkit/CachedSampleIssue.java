package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stubs.server.ContentServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Test support for the app's tests (other packages): {@link SampleIssue#keep} through the app's
 * kiosk controller, the server's sample issue (and its title) kept in the kiosk cache.
 */
public final class CachedSampleIssue {

    private CachedSampleIssue() {
    }

    public static Issue keep(Context context, ContentServer server, boolean inLibrary) {
        return SampleIssue.keep(KioskKitController.getInstance(context), SampleIssue.contentUrl(server), inLibrary);
    }

    /** Keeps the sample issue's title ("history" of the server's catalog) in the kiosk cache. */
    public static void keepTitle(Context context) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", "history");
        fields.put("name", "History Magazine");
        fields.put("type", "magazine");
        fields.put("languageCode", "en");
        fields.put("creationDate", "1400000000");
        KioskKitController.getInstance(context).saveTitle(Title.fromTitleData(new Publication2(fields)));
    }
}
