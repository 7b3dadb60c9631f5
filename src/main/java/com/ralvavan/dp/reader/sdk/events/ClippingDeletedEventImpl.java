/*
 * Event for a deleted clipping, carrying only type code 1022 and the location where it happened.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class ClippingDeletedEventImpl extends ClippingEventImpl implements ReaderModel.ShapeTarget {
    ClippingDeletedEventImpl(@NonNull Location location) {
        super(1022, location);
    }
}
