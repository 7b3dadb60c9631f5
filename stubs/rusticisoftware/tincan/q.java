/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * An xAPI statement (Statement): actor, verb, object, result and context, or a statement read
 * back from its JSON.
 */
public class q {
    private final JSONObject json;

    /**
     * Reads a statement from its JSON.
     */
    public q(rusticisoftware.tincan.c.c json) throws IOException, URISyntaxException {
        try {
            this.json = new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public q(c_2 actor, v verb, a_2 object, o result, f context) {
        json = new JSONObject();
        try {
            json.put("id", UUID.randomUUID().toString());
            json.put("actor", actor.toJSON());
            json.put("verb", verb.toJSON());
            json.put("object", object.toJSON());
            if (result != null) json.put("result", result.toJSON());
            if (context != null) json.put("context", context.toJSON());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the version of the statement. */
    public void b(u version) {
        put("version", version.toString());
    }

    /** Sets the timestamp. */
    public void b(DateTime timestamp) {
        put("timestamp", timestamp.toString());
    }

    /** Sets the time the statement was stored. */
    public void a(DateTime stored) {
        put("stored", stored.toString());
    }

    /**
     * @return the statement's JSON for that version, indented when pretty.
     */
    public String a(u version, boolean pretty) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.put("version", version.toString());
            return pretty ? copy.toString(2) : copy.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
