package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Search state: current search, supported searches and their listeners.
 */
public interface SearchApi extends Releasable{

    /**
     * Declares no callbacks; implementations only keep added listeners until removal or release.
     */
    interface SearchListener {

    }

    interface SearchInfo {
        /**
         * Reader name; searchByTypes uses the same value as the map key.
         */
        @NonNull String getName();
        /** Reader type index: 0 for pdf, 1 for mag, 2 for reflow nextgen. */
        int getType();
    }

    /**
     * List all compatible searches for this document.
     *
     * @param filter a list of reader type indices.
     * @return the supported {@link SearchInfo} keyed by name, empty if none match.
     */
    @NonNull
    Map<String, SearchInfo> searchByTypes(int[] filter);

    /**
     *
     * @return the current search
     */
    @NonNull SearchInfo getCurrentInfo();

    /**
     * Convert a location into reader-compatible locations
     * @param reference name of the target reader
     */
    @NonNull List<Location> findLocations(String reference, Location location);

    /**
     * Adding the same listener twice keeps two entries, and one removeListener call drops only
     * one.
     */
    void addListener(@NonNull SearchListener listener);

    /**
     * Attempts to remove listener
     *
     * @param listener a previously added listener.
     */
    void removeListener(@NonNull SearchListener listener);
}
