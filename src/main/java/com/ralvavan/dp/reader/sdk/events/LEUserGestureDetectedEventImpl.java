/*
 * Gesture event on a layout element with the fixed type code 1052. It adds no state, so its
 * properties are exactly those of LayoutElementEventImpl, including leID.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class LEUserGestureDetectedEventImpl extends LayoutElementEventImpl

        implements ReaderModel.ZoomTarget {

    LEUserGestureDetectedEventImpl(@NonNull Location target, @NonNull LayoutElementDescription layout) {
        super(1052, target, layout);
    }
}
