/*
 * Stand-in for the Facebook SDK's logging behaviours (com.facebook.LoggingBehavior), under the
 * obfuscated name the app calls (not served).
 */
package com.facebook;

public enum p {
    APP_EVENTS
}
