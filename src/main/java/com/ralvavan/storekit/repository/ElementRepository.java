/*
 * Repository for StoreModel with String keys that extends Repository directly rather than
 * KeyedRepository. It adds a summary view with count, list and tag assignment, and an upsert that
 * returns an int.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface ElementRepository extends Repository<StoreModel, String> {
    ElementSummary summary();

    int upsert(String locale, String id, boolean linkTag, String tag, boolean selected);

    interface ElementSummary {
        int count();

        List<StoreModel> findAll();

        void assignTags(String locale, List<String> tags);
    }
}
