/*
 * Stand-in for Firebase's FirebaseApp (not used from a served package: the push service here is a
 * local stand-in, no Google servers). The code passes it along with a push token; the push
 * settings read its options (c()) for the sender id. initializeApp keeps the application's context,
 * where the instance id (com.google.firebase.iid) keeps the push token.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private Context applicationContext;

    /** Sets up (once) the default app with the application's context, as Firebase's start does. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null || defaultApp.applicationContext != context.getApplicationContext()) {
            defaultApp = new FirebaseApp("[DEFAULT]");
            defaultApp.applicationContext = context.getApplicationContext();
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private final String name;

    public FirebaseApp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private final FirebaseOptions options = new FirebaseOptions();

    /** The options the app was set up with (the push settings read the sender id from them). */
    public FirebaseOptions c() {
        return options;
    }
}
