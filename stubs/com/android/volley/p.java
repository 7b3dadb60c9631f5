package com.android.volley;

/**
 * Stand-in for Volley's obfuscated log (com.android.volley.p, not served): the flag and the
 * verbose log of the served {@link VolleyLog}.
 */
public class p {

    /** Whether debug logging is on; follows the served VolleyLog.DEBUG. */
    public static boolean b = VolleyLog.DEBUG;

    /** Logs a verbose message. */
    public static void a(String format, Object... args) {
        VolleyLog.v(format, args);
    }
}
