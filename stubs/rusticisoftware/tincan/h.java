/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Extensions: a JSON object whose keys are URIs or ids (Extensions).
 */
public class h {
    final JSONObject json;

    public h(rusticisoftware.tincan.c.c json) throws IOException, URISyntaxException {
        try {
            this.json = new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
