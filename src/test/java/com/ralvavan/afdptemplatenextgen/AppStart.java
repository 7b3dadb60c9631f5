package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.kioskkit.CachedSampleIssue;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stubs.server.ContentServer;

import com.ralvavan.storekit.StoreKitApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: the start as the app makes it, up to where the sealed portal replies stop it: the
 * content server stand-in on localhost, then the launcher activity, which wires the kiosk services
 * once the connection's configuration has loaded. Later screens are then started with their app's intents.
 */
public final class AppStart {

    private AppStart() {
    }

    public static ContentServer start() throws IOException {
        ContentServer server = ContentServer.start(ContentServer.defaultDataDir(), 0);
        ConnectionConfig.serverUrl = server.getCoreUrl();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, launch).setup();
        // The kiosk services are wired once the connection's configuration has loaded.
        await(() -> StoreKitApplication.getInstance().getStoreKitControllerFactory() != null);
        return server;
    }

    /**
     * Keeps the server's sample issue and its content source in the kiosk cache as a fetch of them
     * keeps them (title "history", source "sample-content" at the server's zip of the issue).
     */
    public static Issue keepSampleIssue(ContentServer server, boolean inLibrary) {
        CachedSampleIssue.keepTitle(RuntimeEnvironment.getApplication());
        return CachedSampleIssue.keep(RuntimeEnvironment.getApplication(), server, inLibrary);
    }

    /** Runs the main looper, its clock moving, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
