/*
 * Stand-in for an obfuscated Fresco name (com.facebook.common.internal.i: not served as written),
 * written from its caller (BitmapUtils2: i.b(condition)): hands on to Fresco 1.13's served
 * Preconditions.
 */
package com.facebook.common.internal;

public class i {

    /**
     * Throws IllegalArgumentException when the condition is false.
     */
    public static void b(boolean expression) {
        Preconditions.checkArgument(expression);
    }
}
