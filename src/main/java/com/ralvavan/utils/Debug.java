package com.ralvavan.utils;

/**
 * Switches for debug output.
 */
public class Debug {

    /** When true, the reader writes its detailed debug logs. Off in release builds. */
    public static boolean LOGENABLED = false;
}
