/*
 * Stand-in for Firebase's FirebaseApp (not used from a served package: the push service here is a
 * local stand-in, no Google servers). The code only passes it along with a push token.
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
}
