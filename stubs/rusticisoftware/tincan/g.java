/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The activities a statement relates to (ContextActivities).
 */
public class g {
    private List<a_2> parent;
    private List<a_2> category;
    private List<a_2> grouping;

    /** Sets the parent activities. */
    public void a(List<a_2> parent) {
        this.parent = parent;
    }

    /** Sets the category activities. */
    public void b(List<a_2> category) {
        this.category = category;
    }

    /** Sets the grouping activities. */
    public void c(List<a_2> grouping) {
        this.grouping = grouping;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (parent != null) json.put("parent", toArray(parent));
        if (category != null) json.put("category", toArray(category));
        if (grouping != null) json.put("grouping", toArray(grouping));
        return json;
    }

    private static JSONArray toArray(List<a_2> activities) throws JSONException {
        JSONArray array = new JSONArray();
        for (a_2 activity : activities) {
            array.put(activity.toJSON());
        }
        return array;
    }
}
