/*
 * Stand-in for the TinCan (xAPI) Java library, obfuscated names as the app calls them (not served):
 * the statement model, serialized to xAPI JSON with org.json; the LRS records the statements it is
 * given and sends nothing.
 */
package rusticisoftware.tincan;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Learning Record Store reached over HTTP (RemoteLRS). The stand-in records the statements it is
 * asked to save, with the endpoint they were meant for, and sends nothing.
 */
public class n {
    /** The statements saved, as "endpoint statement-JSON", oldest first. */
    public static final List<String> SAVED = Collections.synchronizedList(new ArrayList<String>());

    private final u version;
    private URL endpoint;
    private String username;
    private String password;

    public n(u version) {
        this.version = version;
    }

    /** Sets the endpoint. */
    public void a(String endpoint) throws MalformedURLException {
        this.endpoint = new URL(endpoint);
    }

    /** Sets the user name. */
    public void b(String username) {
        this.username = username;
    }

    /** Sets the password. */
    public void c(String password) {
        this.password = password;
    }

    /** @return the xAPI version. */
    public u c() {
        return version;
    }

    /** Saves the statement. */
    public void a(q statement) {
        SAVED.add(endpoint + " " + statement.a(version, false));
    }
}
