/*
 * Stand-in for Stetho (not served): the console message kinds.
 */
package com.facebook.stetho.inspector.protocol.module;

public class Console {

    public enum MessageLevel {
        LOG, WARNING, ERROR, DEBUG
    }

    public enum MessageSource {
        XML, JAVASCRIPT, NETWORK, CONSOLE_API, STORAGE, APPCACHE, RENDERING, CSS, SECURITY, OTHER
    }
}
