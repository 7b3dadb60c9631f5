package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.stubs.server.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test support: the content server stand-in on a free port with the app's server address pointed
 * at it, and its configuration loaded as the splash screen loads it.
 */
public final class KioskServer {

    private static ContentServer server;

    private KioskServer() {
    }

    /** Starts the server over stubs/server-data (once), points the app at it and loads its setup. */
    public static ContentServer start() throws IOException {
        if (server == null) {
            server = ContentServer.start(ContentServer.defaultDataDir(), 0);
        }
        ConnectionConfig.serverUrl = server.getCoreUrl();
        Application context = RuntimeEnvironment.getApplication();
        final boolean[] loaded = {false};
        ConnectionHelper.getInstance(context).loadConfig(null, flag -> loaded[0] = flag);
        await(() -> loaded[0]);
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
