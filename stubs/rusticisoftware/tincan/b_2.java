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
 * The definition of an activity (ActivityDefinition).
 */
public class b_2 {
    private l name;
    private l description;
    private h extensions;
    private URI type;
    private k interactionType;

    /** Sets the name. */
    public void a(l name) {
        this.name = name;
    }

    /** Sets the description. */
    public void b(l description) {
        this.description = description;
    }

    /** Sets the extensions. */
    public void a(h extensions) {
        this.extensions = extensions;
    }

    /** Sets the type, a URI. */
    public void a(String type) throws URISyntaxException {
        this.type = new URI(type);
    }

    /** Sets the interaction type. */
    public void a(k interactionType) {
        this.interactionType = interactionType;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (name != null) json.put("name", name.toJSON());
        if (description != null) json.put("description", description.toJSON());
        if (type != null) json.put("type", type.toString());
        if (interactionType != null) json.put("interactionType", interactionType.text);
        if (extensions != null) json.put("extensions", extensions.json);
        return json;
    }
}
