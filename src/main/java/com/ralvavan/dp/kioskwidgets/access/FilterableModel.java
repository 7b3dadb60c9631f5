/*
 * Base for models whose getters pass a field key to an optional filter and get back either the
 * real value or a default when the field is hidden.
 */
package com.ralvavan.dp.kioskwidgets.access;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class FilterableModel {

    protected LevelFilter filter;
    protected Date date;

    public String formatDate() {
        return (date == null) ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
    }

    protected boolean isVisible(String key) {
        // A null filter makes every key visible.
        return filter == null || filter.isAllowed(key);
    }

    protected final <T> T pick(String key, T value, T defValue) {
        return !isVisible(key) ? defValue : value;
    }

    protected final String getString(String key, String value) {
        return pick(key, value, "");
    }
}
