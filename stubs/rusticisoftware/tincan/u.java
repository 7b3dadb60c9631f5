/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

/**
 * xAPI version (TCAPIVersion).
 */
public enum u {
    V100("1.0.0");

    private final String text;

    u(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
