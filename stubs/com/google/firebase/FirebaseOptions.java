/*
 * Stand-in for Firebase's FirebaseOptions (the Firebase SDK is not in the build), under the short
 * name the caller uses: c() is the sender id. No Firebase project is set up here, so it has none.
 */
package com.google.firebase;

public class FirebaseOptions {

    /** The sender id of the project, or null when there is none. */
    public String c() {
        return null;
    }
}
