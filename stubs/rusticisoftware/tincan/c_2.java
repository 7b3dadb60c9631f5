/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The actor of a statement (Agent).
 */
public class c_2 {
    private String name;
    private String mbox;

    /** Sets the name. */
    public void a(String name) {
        this.name = name;
    }

    /** Sets the mailbox ("mailto:..."). */
    public void b(String mbox) {
        this.mbox = mbox;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("objectType", "Agent");
        if (name != null) json.put("name", name);
        if (mbox != null) json.put("mbox", mbox);
        return json;
    }
}
