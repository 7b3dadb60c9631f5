/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The verb of a statement (Verb).
 */
public class v {
    private URI id;
    private l display;

    /** Sets the display texts. */
    public void a(l display) {
        this.display = display;
    }

    /** Sets the id, a URI. */
    public void a(String id) throws URISyntaxException {
        this.id = new URI(id);
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (id != null) json.put("id", id.toString());
        if (display != null) json.put("display", display.toJSON());
        return json;
    }
}
