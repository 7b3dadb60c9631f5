/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The score of a result (Score).
 */
public class p {
    private Double raw;
    private Double max;

    /** Sets the raw score. */
    public void b(double raw) {
        this.raw = raw;
    }

    /** Sets the maximum score. */
    public void d(double max) {
        this.max = max;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (raw != null) json.put("raw", raw.doubleValue());
        if (max != null) json.put("max", max.doubleValue());
        return json;
    }
}
