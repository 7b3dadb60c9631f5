/*
 * Event for an edited annotation: type code 1014, the location where it happened and the updated
 * annotation's item id.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class AnnotationUpdatedEventImpl extends AnnotationEventImpl implements ReaderModel.OverlayTarget {
    AnnotationUpdatedEventImpl(@NonNull Location location, Integer itemId) {
        super(1014, location, itemId);
    }
}
