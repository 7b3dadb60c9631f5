package com.ralvavan.dp.connection;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.stubs.server.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test support: the content server stand-in on a free port, the app's server address setting
 * pointed at it, and the ConnectionHelper with its configuration loaded, as the app starts it.
 */
public final class ServerConnection {

    private ServerConnection() {
    }

    /** Starts the server over stubs/server-data (once) and points the app at it. */
    static ContentServer server() throws IOException {
        // The app's tests share one server: the connection's singletons keep the address they first
        // loaded.
        return use(com.ralvavan.afdptemplatenextgen.AppStart.server());
    }

    /** Points the app's server address at the given server. */
    static ContentServer use(ContentServer contentServer) {
        ConnectionConfig.serverUrl = contentServer.getCoreUrl();
        return contentServer;
    }

    /** The ConnectionHelper with its configuration (and the ConnectionManager's) loaded. */
    static ConnectionHelper helper() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionHelper helper = ConnectionHelper.getInstance(context);
        final boolean[] loaded = {false};
        helper.loadConfig(null, flag -> loaded[0] = flag);
        await(() -> loaded[0]);
        return helper;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        KioskServer.await(condition);
    }

    /** A copy of the data folder, for a test that changes the data. */
    public static File copyOfData(File target) throws IOException {
        copy(ContentServer.defaultDataDir(), target);
        return target;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath());
        }
    }
}
