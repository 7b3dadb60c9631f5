/*
 * Stand-in for an AT Internet (Xiti) tag, under the obfuscated names the app calls (not served):
 * its parameters, queued on the tracker by b().
 */
package com.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class c {
    /** The kind of a click tag. */
    public enum b_2 {
        action, download
    }

    final Map<String, String> params = new LinkedHashMap<String, String>();

    /** A click: its chapter, name and kind. */
    public void a(String chapter, String name, b_2 type) {
        params.put("chapter", chapter);
        params.put("click", name);
        params.put("type", type.name());
    }

    /** A page view of that name. */
    public void f(String page) {
        params.put("page", page);
    }

    /** Sets a raw parameter. */
    public void put(String key, String value) {
        params.put(key, value);
    }

    /** Sets the parameter the app passes through b(String). */
    public void b(String value) {
        params.put("b", value);
    }

    /** Sets the parameter the app passes through c(String) (an order id). */
    public void c(String value) {
        params.put("c", value);
    }

    /** Sets the parameter the app passes through d(String). */
    public void d(String value) {
        params.put("d", value);
    }

    /** Sets the parameter the app passes through e(String). */
    public void e(String value) {
        params.put("e", value);
    }

    /** Sets the parameter the app passes through g(String). */
    public void g(String value) {
        params.put("g", value);
    }

    /** Sets the parameter the app passes through h(String) (an order status). */
    public void h(String value) {
        params.put("h", value);
    }

    /** Queues the tag on the tracker; g.a() dispatches it. */
    public void b() {
        synchronized (g.PENDING) {
            g.PENDING.add(this);
        }
    }
}
