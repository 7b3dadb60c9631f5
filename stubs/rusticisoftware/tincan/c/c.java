/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan.c;

/**
 * A piece of JSON text (StringOfJSON).
 */
public class c {
    private final String json;

    public c(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
