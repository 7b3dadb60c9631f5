package com.ralvavan.dp.connection.model.search;

import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for reading search results.
 */
final class SearchResultUtils {

    private SearchResultUtils() {
    }

    /**
     * The string values of a JSON object by key; an empty map for a null object.
     */
    static Map<String, String> toStringMap(@Nullable JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.optString(key));
            }
        }
        return map;
    }
}
