package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

/**
 * metadata is typed as HashMap, so implementers receive the concrete class rather than a Map.
 */
public interface MapListener {
    /**
     * Called when a map has been fetched
     * @param included Issues included in the map
     * @param metadata Map containing extra information
     * @param error Error in case something went wrong
     */
    void onMapLoaded(List<Issue> included, HashMap<String, Object> metadata, ConnectionError error);
}
