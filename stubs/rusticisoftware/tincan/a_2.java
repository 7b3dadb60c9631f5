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
 * An activity, the object of a statement (Activity).
 */
public class a_2 {
    private URI id;
    private b_2 definition;

    public a_2() {
    }

    public a_2(String id) throws URISyntaxException {
        a(id);
    }

    /**
     * An activity with a definition holding a name and a description (each in the "und"
     * language), when given.
     */
    public a_2(String id, String name, String description) throws URISyntaxException {
        this(id);
        definition = new b_2();
        if (name != null) {
            l names = new l();
            names.a("und", name);
            definition.a(names);
        }
        if (description != null) {
            l descriptions = new l();
            descriptions.a("und", description);
            definition.b(descriptions);
        }
    }

    /** Sets the id, a URI. */
    public void a(String id) throws URISyntaxException {
        this.id = new URI(id);
    }

    /** Sets the definition. */
    public void a(b_2 definition) {
        this.definition = definition;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("objectType", "Activity");
        if (id != null) json.put("id", id.toString());
        if (definition != null) json.put("definition", definition.toJSON());
        return json;
    }
}
