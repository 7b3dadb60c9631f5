/*
 * Event for a deleted annotation: type code 1013, the location where it happened and the removed
 * annotation's item id.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class AnnotationDeletedEventImpl extends AnnotationEventImpl implements ReaderModel.OverlayHost {
    AnnotationDeletedEventImpl(@NonNull Location location, Integer itemId) {
        super(1013, location, itemId);
    }
}
