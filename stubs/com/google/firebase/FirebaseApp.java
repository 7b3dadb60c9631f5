/*
 * Stand-in for Firebase's FirebaseApp (not used from a served package: the push service here is a
 * local stand-in, no Google servers). The code passes it along with a push token; the push
 * settings read its options (c()) for the sender id.
 */
package com.google.firebase;

public class FirebaseApp {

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
