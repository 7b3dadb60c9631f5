/*
 * Media pause event. It tags a layout-element media event with the fixed type code 1062 and keeps
 * the played ratio through LEMediaEventImpl.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class LEMediaPausedEventImpl extends LEMediaEventImpl

        implements ReaderModel.ScaleValue {

    LEMediaPausedEventImpl(@NonNull Location target, @NonNull LayoutElementDescription layout, @FloatRange(from = 0,to = 1) Float progress) {
        // A null progress throws NullPointerException when LEMediaEventImpl unboxes it into its
        // float field.
        super(1062, target, layout, progress);
    }

}
