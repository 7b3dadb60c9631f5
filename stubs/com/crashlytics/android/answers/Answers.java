/*
 * Stand-in for Crashlytics Answers (not served): records the events it is given; nothing is sent
 * anywhere.
 */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
    /** The events logged, in order: "custom <event>", "view <event>". */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        LOGGED.add("custom " + event);
    }

    public void logContentView(ContentViewEvent event) {
        LOGGED.add("view " + event);
    }
}
