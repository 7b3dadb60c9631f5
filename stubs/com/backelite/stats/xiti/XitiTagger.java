/*
 * Stand-in for Backelite's Xiti tagger (not served), under the obfuscated names the app calls:
 * builds the Xiti hit URLs for the configured site, on the collecting host the settings name; the
 * app sends them itself.
 */
package com.backelite.stats.xiti;

import android.content.Context;
import android.net.Uri;

public class XitiTagger {
    /** The kind of a click. */
    public enum a_2 {
        ACTION("A");

        final String code;

        a_2(String code) {
            this.code = code;
        }
    }

    private static XitiTagger instance;

    private String subdomain;
    private String siteId;
    private String subsiteId;

    /** The one tagger (getInstance). */
    public static synchronized XitiTagger a() {
        if (instance == null) {
            instance = new XitiTagger();
        }
        return instance;
    }

    /** Sets the site up: the collecting host, the site and the level-2 site. */
    public void a(Context context, String subdomain, String siteId, String subsiteId, boolean debug) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subsiteId = subsiteId;
    }

    /** @return the hit URL of a page view. */
    public String a(String page) {
        return base().appendQueryParameter("p", page).build().toString();
    }

    /** @return the hit URL of a click of that kind. */
    public String a(a_2 type, String label) {
        return base().appendQueryParameter("p", label).appendQueryParameter("clic", type.code).build().toString();
    }

    private Uri.Builder base() {
        return new Uri.Builder().scheme("http").encodedAuthority(subdomain).path("hit.xiti")
                .appendQueryParameter("s", siteId).appendQueryParameter("s2", subsiteId);
    }
}
