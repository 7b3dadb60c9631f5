package com.ralvavan.storekit;

import com.ralvavan.afdptemplatenextgen.TestNextGenApplication;

import org.robolectric.TestLifecycleApplication;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Test support: the store's application, which the app's own Application extends; the app's start
 * chain is not in the build yet. The store is wired by its setup (see {@link StoreSetup}).
 */
public class StoreTestApplication extends StoreKitApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Each test has its own application and files: what an earlier one left goes.
        TestNextGenApplication.forgetEarlierStart();
        // Fresco's SoLoader looks for the app's native libraries, which a device always has.
        File libraries = new File(getCacheDir(), "lib");
        libraries.mkdirs();
        getApplicationInfo().nativeLibraryDir = libraries.getAbsolutePath();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestNextGenApplication.finishRequests();
    }

    @Override
    public Class getMainActivityClass() {
        return com.ralvavan.afdptemplatenextgen.BuildConfig.class;
    }

    @Override
    protected void initStoreKit() {
    }
}
