package com.ralvavan.afdptemplatenextgen;

import com.android.volley.RequestQueue;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test support: the app's own application, which Robolectric takes in its place by this name
 * (Test + the manifest's application class), with the one thing a device always has and the
 * host lacks: a folder for the app's native libraries, where Fresco's SoLoader looks. Each test
 * is a new start of the app: the kiosk controller of an earlier one goes, and so do the requests
 * it left on their way (the connection is a singleton that outlives a test; their answers would
 * reach the controller that went).
 */
public class TestNextGenApplication extends NextGenApplication {

    @Override
    public void onCreate() {
        cancelEarlierRequests();
        KioskKitController.shutdown();
        File lib = new File(getCacheDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        super.onCreate();
    }

    private static void cancelEarlierRequests() {
        try {
            Field instance = ConnectionManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            Object connection = instance.get(null);
            if (connection != null) {
                Field queue = ConnectionManager.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                RequestQueue requests = (RequestQueue) queue.get(connection);
                if (requests != null) {
                    requests.cancelAll(request -> true);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
