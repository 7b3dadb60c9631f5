/*
 * Stand-in for Stetho (com.facebook.stetho, not served): the console's message kinds.
 */
package com.facebook.stetho.inspector.protocol.module;

public class Console {
    public enum MessageLevel {
        LOG
    }

    public enum MessageSource {
        CONSOLE_API
    }
}
