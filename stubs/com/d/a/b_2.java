/*
 * Stand-in for an obfuscated outside class (com.d.a.b) that the app holds once (SingletonHolder)
 * and submits its loggers to: keeps what is submitted.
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
}
