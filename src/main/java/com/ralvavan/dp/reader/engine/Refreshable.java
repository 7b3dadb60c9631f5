package com.ralvavan.dp.reader.engine;

/**
 * Objects that can refresh their current state.
 */
public interface Refreshable {

    /**
     * Perform the refreshing process.
     */
    void refresh();
}
