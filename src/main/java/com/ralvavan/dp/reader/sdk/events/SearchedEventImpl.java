/*
 * Search event with type code 1032 and feature code 6. It stores the searched terms and the match
 * count, returns the terms from getName and adds both to the property map.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class SearchedEventImpl extends UserInterfaceEventImpl implements ReaderModel.NameProvider {

    /**
     * The terms searched
     */
    String terms;

    /**
     * Number of matches
     */
    int count;

    SearchedEventImpl(@NonNull Location target, @NonNull String terms, Integer count) {
        super(1032, target, 6);

        this.terms = terms;
        // A null count throws NullPointerException when unboxed, while terms is kept as given.
        this.count = count;
    }

    @NonNull
    @Override
    public String getName() {
        return terms;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        props.put("terms", terms);
        props.put("count", count);
        return props;
    }
}
