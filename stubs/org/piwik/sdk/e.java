/*
 * Stand-in for the Piwik SDK (org.piwik.sdk.Tracker), under the obfuscated names the app calls (not
 * served): records the hits it is given, with its site, and sends nothing.
 */
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e {
    /** The hits tracked, in order, as "<apiUrl>#<siteId> <params>". */
    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    final f config;
    private String userId;

    e(f config) {
        this.config = config;
    }

    /** Sets the user id of the next hits (setUserId). */
    public e a(String userId) {
        this.userId = userId;
        return this;
    }

    /** Tracks a hit (track). */
    public e a(d trackMe) {
        if (userId != null && !trackMe.params.containsKey(c.USER_ID.key)) {
            trackMe.a(c.USER_ID, userId);
        }
        TRACKED.add(config.apiUrl + "#" + config.siteId + " " + trackMe);
        return this;
    }
}
