/*
 * Stand-in for an obfuscated outside class (com.d.a.b) that the app holds once (SingletonHolder)
 * and submits its loggers to, registers listeners with and posts events on: keeps what is
 * submitted, registered and posted.
 */
package com.d.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    private final List<Object> submitted = Collections.synchronizedList(new ArrayList<Object>());

    /** Takes an item. */
    public void submit(Object item) {
        submitted.add(item);
    }

    private final List<Object> registered = Collections.synchronizedList(new ArrayList<Object>());

    /** Registers a listener (e.g. a store screen while it is shown). */
    public void register(Object listener) {
        registered.add(listener);
    }

    /** Unregisters a listener. */
    public void unregister(Object listener) {
        registered.remove(listener);
    }

    private final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());

    /** Takes an event posted on the bus (the home posts one when its drawer is dragged); keeps it. */
    public void post(Object event) {
        posted.add(event);
    }
}
