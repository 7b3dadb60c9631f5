/*
 * Stand-in for ACRA (ch.acra:acra 4.9.2 is served, but the app configures it through an
 * obfuscated builder, org.acra.b_2, that the served library has not): keeps the configuration and
 * an error reporter; no report is sent anywhere.
 */
package org.acra;

import android.app.Application;

public class ACRA {
    private static ErrorReporter errorReporter;
    private static b_2 config;

    /** Sets crash reporting up for the application. */
    public static synchronized void init(Application application, b_2 configuration) {
        config = configuration;
        if (errorReporter == null) {
            errorReporter = new ErrorReporter();
        }
    }

    /** @return the error reporter, or null before init. */
    public static ErrorReporter getErrorReporter() {
        return errorReporter;
    }
}
