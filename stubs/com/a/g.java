/*
 * Stand-in for the AT Internet (Xiti) tracker, under the obfuscated names the app calls (not
 * served): keeps the tags sent to it and sends nothing anywhere.
 */
package com.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class g {
    /** The tags dispatched, in order, as "<subdomain>/<site>/<subsite> <params>". */
    public static final List<String> DISPATCHED = Collections.synchronizedList(new ArrayList<String>());

    static final List<c> PENDING = new ArrayList<c>();

    private static g instance;

    final String subdomain;
    final String siteId;
    final String subsiteId;

    private g(String subdomain, String siteId, String subsiteId) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subsiteId = subsiteId;
    }

    /** Sets the tracker up for a site; it becomes the one the tags go through. */
    public static synchronized g a(Context context, String subdomain, String siteId, String subsiteId) {
        instance = new g(subdomain, siteId, subsiteId);
        return instance;
    }

    /** Dispatches the tags sent since the last dispatch. */
    public static synchronized void a() {
        synchronized (PENDING) {
            for (c tag : PENDING) {
                DISPATCHED.add((instance != null ? instance.subdomain + "/" + instance.siteId + "/" + instance.subsiteId : "?")
                        + " " + tag.params);
            }
            PENDING.clear();
        }
    }
}
