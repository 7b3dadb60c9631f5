/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context of a statement (Context).
 */
public class f {
    private h extensions;
    private g contextActivities;
    private String platform;

    /** Sets the extensions. */
    public void a(h extensions) {
        this.extensions = extensions;
    }

    /** Sets the related activities. */
    public void a(g contextActivities) {
        this.contextActivities = contextActivities;
    }

    /** Sets the platform. */
    public void b(String platform) {
        this.platform = platform;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (contextActivities != null) json.put("contextActivities", contextActivities.toJSON());
        if (platform != null) json.put("platform", platform);
        if (extensions != null) json.put("extensions", extensions.json);
        return json;
    }
}
