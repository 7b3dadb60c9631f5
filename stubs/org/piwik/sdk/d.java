/*
 * Stand-in for the Piwik SDK (org.piwik.sdk.TrackMe), under the obfuscated names the app calls (not
 * served): the parameters of one hit.
 */
package org.piwik.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Sets a parameter (set). */
    public d a(c param, String value) {
        params.put(param.key, value);
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
