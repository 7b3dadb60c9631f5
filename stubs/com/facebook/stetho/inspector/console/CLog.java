/*
 * Stand-in for Stetho (com.facebook.stetho, not served): the messages for the inspector's console
 * go to the Android log.
 */
package com.facebook.stetho.inspector.console;

import android.util.Log;

import com.facebook.stetho.inspector.protocol.module.Console;

public class CLog {
    public static void writeToConsole(Console.MessageLevel level, Console.MessageSource source, String message) {
        Log.d("stetho", level + " " + source + " " + message);
    }
}
