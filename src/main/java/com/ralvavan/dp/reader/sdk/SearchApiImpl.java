/*
 * Answers search-related queries over the activity's readers. It reports which readers of given
 * type indices exist, what the current reader is, and how a location in one reader corresponds to
 * locations in another. findLocations handles locations that already belong to the target reader
 * directly. Otherwise it calls mapSearchResults, which looks up the scene locations the source
 * reader's metadata records for the target reader and keeps exact matches. Search listeners are
 * kept in a list and cleared on release.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.util.SectionFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter class for searches management in ReaderActivity
 */
public final class SearchApiImpl implements SearchApi {
    protected ReaderActivity activity;
    protected ReaderView engine;

    protected List<SearchListener> listeners = new ArrayList<>();
    protected PositionSource navigator = null;

    SearchApiImpl(final ReaderActivity activity) {
        this.activity = activity;
        this.engine = activity.getReaderView();
        this.navigator = (PositionSource) activity.getService(0);
    }

    @NonNull
    @Override
    public Map<String, SearchInfo> searchByTypes(int[] filter) {
        // Indices are first turned into reader-type primary names, and each metadata entry is then
        // matched by exact title. For example, filter {0, 2} collects the PDF and reflow nextgen
        // names and keeps every reader titled with either; an empty filter gives an empty map.
        List<String> readerTypes = new ArrayList<>();
        for (int it : filter) {
            List<Constants.ReaderType> types = ReaderTypes.indexToReaderTypes(it);
            for (Constants.ReaderType tt : types) {
                readerTypes.add(tt.getPrimaryName());
            }
        }

        // extract results
        List<PageMetadata> metadata = activity.getMetadataList();
        Map<String, SearchInfo> selected = new HashMap<>();
        for (PageMetadata it : metadata) {
            if (readerTypes.contains(it.getTitle())) {
                SearchInfo info = ReaderTypes.toSearchInfo(it);
                // Keyed by author, so a later reader with the same author replaces an earlier one.
                selected.put(it.getAuthor(),info) ;
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public SearchInfo getCurrentInfo() {
        PageMetadata current = activity.getCurrentMetadata();
        // Needs current metadata; a new SearchInfo is built on every call.
        return ReaderTypes.toSearchInfo(current);
    }

    @NonNull
    @Override
    public List<Location> findLocations(String reference,
                                        Location location) {
        List<Location> list;

        // There are three cases. A location with no identifier gets a copy carrying the reference.
        // A matching or null reference gets a plain copy. Any other reference is mapped through
        // the target reader's scene locations.
        if (location.getIdentifier() == null) {
            // no identifier: attach the reference
            list = new ArrayList<>();
            list.add(LocationConverter.withIdentifier(location, reference));
        } else {
            if (reference == null || location.getIdentifier().equals(reference)) {
                // same reference: copy and return
                list = new ArrayList<>();
                list.add(LocationConverter.copyLocation(location));
            } else {
                // other reference: convert to engine locations then.
                // 1. prepare a location list
                List<Location> islandList = new ArrayList<>();
                islandList.add(location);

                // 2. map it to locations
                Map<Location, List<Location>> map = mapSearchResults(islandList, reference);

                // 3. get the result
                list = map.get(location);
                // The map's keys are newly converted Locations, so this lookup finds the entry
                // only when Location equality compares by value. A miss yields an empty list.
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
        }

        // Empty when the other reader had no exact match for location.
        return list;
    }

    @Override
    public void addListener(@NonNull SearchListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull SearchListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Map locations to their matching locations in the given reader
     */
    @NonNull
    private Map<Location, List<Location>> mapSearchResults(List<Location> islands,
                                                           String readerAuthor) {
        // map islands by metadata
        Map<String,List<Location2>> collected =
                LocationConverter.groupByText(islands,
                        activity.getCurrentMetadata() != null? activity.getCurrentMetadata().getAuthor():null);

        Map<Location, List<Location>> selectedRenderingLocation = new HashMap<>();

        // in each metadata, select readerAuthor region
        for (Map.Entry<String,List<Location2>> it : collected.entrySet()) {
            // Each group is keyed by a document name from groupByText; groups naming no known
            // metadata are skipped.
            PageMetadata metadata = SectionFinder.findByName(activity.getMetadataList(),it.getKey());
            if (metadata == null) {
                continue;
            }

            // select the exact same key in it
            Map<Location2,List<Location2>> select = metadata.getSceneLocationsFor(readerAuthor);

            // return exact matches
            for (Map.Entry<Location2,List<Location2>> jt: select.entrySet()) {
                // List.contains uses Location2 equality, so only scene keys equal to one of the
                // requested locations are kept.
                if (it.getValue().contains(jt.getKey())) {
                    List<Location> renderingIslands = LocationConverter.toLocations(jt.getValue());
                    selectedRenderingLocation.put(LocationConverter.toLocation(jt.getKey()), renderingIslands);
                }
            }

        }

        return selectedRenderingLocation;
    }

    @Override
    public void release() {
        // Only the search listeners are cleared; the class holds nothing else to dispose.
        listeners.clear();
    }

    public static class SearchInfoImpl implements SearchInfo {

        private int type;
        private String name;
        private int count;

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setType(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return type;
        }

    }
}
