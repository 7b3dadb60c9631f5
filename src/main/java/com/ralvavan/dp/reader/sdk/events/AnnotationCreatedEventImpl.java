/*
 * Event for a newly created annotation: type code 1012, the location where it happened and the
 * annotation's item id.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class AnnotationCreatedEventImpl extends AnnotationEventImpl implements ReaderModel.OverlayView2 {
    AnnotationCreatedEventImpl(@NonNull Location location, Integer itemId) {
        super(1012, location, itemId);
    }
}
