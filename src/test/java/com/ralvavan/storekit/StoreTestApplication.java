package com.ralvavan.storekit;

import com.ralvavan.dp.kioskkit.KioskKitController;

import java.io.File;

/**
 * Test support: the store's application, which the app's own Application extends; the app's start
 * chain is not in the build yet. The store is wired by its setup (see {@link StoreSetup}).
 */
public class StoreTestApplication extends StoreKitApplication {

    @Override
    public void onCreate() {
        // Each test has its own application and files: the kiosk controller of an earlier one goes.
        KioskKitController.shutdown();
        // Fresco's SoLoader looks for the app's native libraries, which a device always has.
        File libraries = new File(getCacheDir(), "lib");
        libraries.mkdirs();
        getApplicationInfo().nativeLibraryDir = libraries.getAbsolutePath();
        super.onCreate();
    }

    @Override
    public Class getMainActivityClass() {
        return com.ralvavan.afdptemplatenextgen.BuildConfig.class;
    }

    @Override
    protected void initStoreKit() {
    }
}
