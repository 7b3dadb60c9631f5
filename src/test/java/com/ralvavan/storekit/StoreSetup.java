package com.ralvavan.storekit;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.storekit.activity.StoreKitAppConfig;
import com.ralvavan.storekit.controller.impl.BaseKioskController;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;
import com.ralvavan.storekit.util.navigation.NotificationTaskInfoFactory;
import com.ralvavan.stubs.server.ContentServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test support: the content server stand-in on a free port with the app's server address pointed
 * at it, then the store wired as its setup activity does (StoreKitSetupActivity.initialize): the
 * kiosk controller installs the services, the app config the factories, and the deep link handler.
 */
final class StoreSetup {

    private StoreSetup() {
    }

    static ContentServer start() throws IOException {
        ContentServer server = ContentServer.start(ContentServer.defaultDataDir(), 0);
        ConnectionConfig.serverUrl = server.getCoreUrl();
        StoreKitApplication app = StoreKitApplication.getInstance();
        final boolean[] loaded = {false};
        ConnectionHelper.getInstance(app).loadConfig(null, flag -> loaded[0] = flag);
        await(() -> loaded[0]);

        new BaseKioskController(app, null);
        new StoreKitAppConfig() {
            @Override
            protected NotificationTaskInfoFactory createAppInitializer() {
                return null;
            }
        }.configure(app);
        app.setDeepLinkHandler(new StoreKitDeepLinkHandler());
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        KioskServer.await(condition);
    }
}
