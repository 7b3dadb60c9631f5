/*
 * Stand-in for ACRA (ch.acra:acra 4.9.2 is served, but the app configures it through an
 * obfuscated builder, org.acra.b_2, that the served library has not): the report sender's options.
 */
package org.acra.sender;

public class HttpSender {
    public enum Method {
        POST, PUT
    }

    public enum Type {
        FORM, JSON
    }
}
