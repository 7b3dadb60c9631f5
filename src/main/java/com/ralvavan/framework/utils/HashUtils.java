/*
 * Combines several objects into one hash with the multiply-by-31 scheme, starting from 17 and
 * skipping nulls; a List argument is hashed element by element instead of by its own hashCode.
 */
package com.ralvavan.framework.utils;

import java.util.List;

public class HashUtils {
    private static int hashList(int h, List<? extends Object> list) {
        if (list == null) {
            return h;
        } else {
            // Null elements are skipped
            for (Object e : list) {
                if (e != null) {
                    h = (h * 31) + e.hashCode();
                }
            }

            return h;
        }
    }

    public static int hashAll(Object... objects) {
        int h = 17;
        for (Object o : objects) {
            if (o != null) {
                if (o instanceof List) {
                    // hashList starts from the running h, so an empty list adds h itself, and h=17
                    // becomes 17*31+17=544.
                    h = h * 31 + hashList(h, (List) o);
                } else {
                    h = h * 31 + o.hashCode();
                }
            }
        }
        return h;
    }
}
