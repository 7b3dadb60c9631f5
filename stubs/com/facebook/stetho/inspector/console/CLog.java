/*
 * Stand-in for Stetho (not served): writes to the inspector console, here the Android log.
 */
package com.facebook.stetho.inspector.console;

import android.util.Log;

import com.facebook.stetho.inspector.protocol.module.Console;

public class CLog {

    public static void writeToConsole(Console.MessageLevel logLevel, Console.MessageSource messageSource, String messageText) {
        Log.d("CLog", logLevel + " " + messageSource + ": " + messageText);
    }
}
