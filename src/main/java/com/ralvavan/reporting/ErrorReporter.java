package com.ralvavan.reporting;

import com.crashlytics.android.Crashlytics;

/**
 * The app's crash and error reporting, handed on to Crashlytics (started by the application in
 * release builds): keys and a user id attached to the reports, breadcrumb logs, and non-fatal
 * exceptions.
 */
public class ErrorReporter
{
    /**
     * Attaches a value to the reports.
     */
    public static void setKey(String key, String value)
    {
        Crashlytics.setString(key, value);
    }

    /**
     * Attaches a value to the reports; the same as {@link #setKey}.
     */
    public static void setCustomKey(String key, String value)
    {
        setKey(key, value);
    }

    /**
     * Attaches the user to the reports.
     */
    public static void setUserId(String userId)
    {
        Crashlytics.setUserIdentifier(userId);
    }

    /**
     * Adds a line to the log sent with the next report.
     */
    public static void log(String message)
    {
        Crashlytics.log(message);
    }

    /**
     * Adds a "key: value" line to the log sent with the next report.
     */
    public static void log(String key, String value)
    {
        log(key + ": " + value);
    }

    /**
     * Reports a non-fatal exception.
     */
    public static void log(Throwable throwable)
    {
        report(throwable);
    }

    /**
     * Reports a non-fatal exception.
     */
    public static void logException(Throwable throwable)
    {
        report(throwable);
    }

    /**
     * Reports a non-fatal exception.
     */
    public static void reportException(Throwable throwable)
    {
        report(throwable);
    }

    /**
     * Reports a non-fatal exception.
     */
    public static void report(Throwable throwable)
    {
        Crashlytics.logException(throwable);
    }

    /**
     * Reports a non-fatal error described by the message.
     */
    public static void report(String message)
    {
        report(new RuntimeException(message));
    }
}
