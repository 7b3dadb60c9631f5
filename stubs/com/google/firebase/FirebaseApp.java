/*
 * Stand-in for Firebase's FirebaseApp (the Firebase SDK is not in the build): the app handle that
 * FirebaseUtils passes to its listeners along with the push token. The push settings screen reads
 * its options (c()) for the sender id.
 */
package com.google.firebase;

public class FirebaseApp {

    private final FirebaseOptions options = new FirebaseOptions();

    /** The options the app was set up with. */
    public FirebaseOptions c() {
        return options;
    }
}
