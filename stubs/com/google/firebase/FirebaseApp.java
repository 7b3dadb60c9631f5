/*
 * Stand-in for Firebase's FirebaseApp (the Firebase SDK is not in the build): the app handle that
 * FirebaseUtils passes to its listeners along with the push token. The callers call nothing on it.
 */
package com.google.firebase;

public class FirebaseApp {
}
