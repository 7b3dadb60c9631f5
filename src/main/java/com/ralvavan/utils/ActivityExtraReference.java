package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that cannot travel in an Intent (views, listeners, managers) to the activity about
 * to start: the caller stores them under a class (usually the activity's class) and the activity
 * reads them back in onCreate. The values stay until replaced, so a recreated activity finds them
 * again.
 */
public class ActivityExtraReference {

    private static ActivityExtraReference instance;

    private final Map<Class<?>, Object[]> extras = new HashMap<Class<?>, Object[]>();

    public static synchronized ActivityExtraReference getInstance() {
        if (instance == null) {
            instance = new ActivityExtraReference();
        }
        return instance;
    }

    /**
     * Stores the values under the key, in the order given.
     */
    public synchronized void putExtras(Class<?> key, Object... values) {
        extras.put(key, values);
    }

    /**
     * Stores a single value under the key.
     */
    public synchronized void putExtra(Class<?> key, Object value) {
        extras.put(key, new Object[]{value});
    }

    /**
     * @return the values stored under the key, or null when none were stored
     */
    public synchronized Object[] getExtras(Class<?> key) {
        return extras.get(key);
    }

    /**
     * @return the first value stored under the key, or null
     */
    public synchronized Object getExtra(Class<?> key) {
        Object[] values = extras.get(key);
        return values == null || values.length == 0 ? null : values[0];
    }
}
