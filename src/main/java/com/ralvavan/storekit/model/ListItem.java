package com.ralvavan.storekit.model;

import com.ralvavan.storekit.data.Result;

/**
 * One row of a generic list: a keyed model shown by the view of the given view type. The same
 * thing as {@link Result}, under the name list callers use.
 */
public class ListItem extends Result<Object> {

    /**
     * @param key      the row key (e.g. a title id), or null
     * @param value    the model handed to the row view
     * @param viewType the view type of the row
     */
    public ListItem(String key, Object value, int viewType) {
        super(key, value, viewType);
    }
}
