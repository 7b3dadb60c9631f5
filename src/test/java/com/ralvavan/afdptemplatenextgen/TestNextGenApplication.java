package com.ralvavan.afdptemplatenextgen;

import com.ralvavan.dp.kioskkit.KioskKitController;

import java.io.File;

/**
 * Test support: the app's own application, which Robolectric takes in its place by this name
 * (Test + the manifest's application class), with the one thing a device always has and the
 * host lacks: a folder for the app's native libraries, where Fresco's SoLoader looks. Each test
 * is a new start of the app: the kiosk controller of an earlier one goes.
 */
public class TestNextGenApplication extends NextGenApplication {

    @Override
    public void onCreate() {
        KioskKitController.shutdown();
        File lib = new File(getCacheDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        super.onCreate();
    }
}
