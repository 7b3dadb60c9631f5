/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

/**
 * Interaction type of an activity definition (InteractionType).
 */
public enum k {
    CHOICE("choice"), FILL_IN("fill-in"), MATCHING("matching"), OTHER("other");

    final String text;

    k(String text) {
        this.text = text;
    }
}
