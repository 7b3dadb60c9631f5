/*
 * Lifecycle event for reader launch with type code 1001. It carries an optional document ID, which
 * it adds to the property map as docID.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

public class ReaderLaunchedEventImpl extends ReaderLifecycleEventImpl

        implements ReaderModel.ElementOutline {

    /**
     * The ID of document
     */
    @Nullable
    String docId;

    /**
     * Cotr.
     * @param targetLocation The target location
     * @param docId ID of document
     */
    ReaderLaunchedEventImpl(@NonNull Location targetLocation, @Nullable String docId) {
        super(1001, targetLocation);
        this.docId = docId;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        // docId is put without a null check, and being nullable it may be null here.
        props.put("docID", docId);
        return props;
    }
}
