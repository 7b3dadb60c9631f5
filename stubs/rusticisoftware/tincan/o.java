/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a statement (Result).
 */
public class o {
    private String response;
    private Boolean completion;
    private Boolean success;
    private p score;
    private h extensions;

    /** Sets the response. */
    public void a(String response) {
        this.response = response;
    }

    /** Sets the completion. */
    public void b(boolean completion) {
        this.completion = completion;
    }

    /** Sets the success. */
    public void a(boolean success) {
        this.success = success;
    }

    /** Sets the score. */
    public void a(p score) {
        this.score = score;
    }

    /** Sets the extensions. */
    public void a(h extensions) {
        this.extensions = extensions;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (score != null) json.put("score", score.toJSON());
        if (success != null) json.put("success", success.booleanValue());
        if (completion != null) json.put("completion", completion.booleanValue());
        if (response != null) json.put("response", response);
        if (extensions != null) json.put("extensions", extensions.json);
        return json;
    }
}
