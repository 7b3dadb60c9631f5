/*
 * Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served): log levels.
 */
package com.adjust.sdk;

public enum LogLevel {
    DEBUG, INFO
}
