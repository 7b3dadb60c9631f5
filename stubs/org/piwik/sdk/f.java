/*
 * Stand-in for the Piwik SDK (org.piwik.sdk.TrackerConfig), under the obfuscated names the app
 * calls (not served): the address and site of a tracker.
 */
package org.piwik.sdk;

public class f {
    final String apiUrl;
    final int siteId;

    private f(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    /** The default configuration for the address and site (createDefault). */
    public static f a(String apiUrl, int siteId) {
        return new f(apiUrl, siteId);
    }
}
