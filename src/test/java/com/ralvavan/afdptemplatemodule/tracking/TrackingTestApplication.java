package com.ralvavan.afdptemplatemodule.tracking;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;

import java.io.File;

/**
 * Test support: the app's own application, with the native library folder a device always has
 * (Fresco's SoLoader looks for it).
 */
public class TrackingTestApplication extends NextGenApplication {

    @Override
    public void onCreate() {
        File lib = new File(getCacheDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        super.onCreate();
    }
}
