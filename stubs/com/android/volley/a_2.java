package com.android.volley;

/**
 * Stand-in for Volley's obfuscated cache interface (com.android.volley.a_2, not served): the
 * served {@link Cache} under the name d.java gives it.
 */
public interface a_2 extends Cache {
}
