/*
 * Stand-in for the Piwik SDK (org.piwik.sdk.QueryParams), under the obfuscated names the app calls
 * (not served): the parameters of a hit.
 */
package org.piwik.sdk;

public enum c {
    URL_PATH("url"), ACTION_NAME("action_name"), EVENT_CATEGORY("e_c"), EVENT_ACTION("e_a"), EVENT_NAME("e_n"),
    USER_ID("uid");

    final String key;

    c(String key) {
        this.key = key;
    }
}
