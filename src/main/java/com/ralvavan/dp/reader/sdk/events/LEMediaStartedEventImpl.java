/*
 * Media start event. It tags a layout-element media event with the fixed type code 1061, and the
 * inherited getValue reports the played ratio, expected between 0 and 1.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class LEMediaStartedEventImpl extends LEMediaEventImpl

        implements ReaderModel.OpacityValue {

    LEMediaStartedEventImpl(@NonNull Location target, @NonNull LayoutElementDescription layout, @FloatRange(from = 0,to = 1) Float progress) {
        super(1061, target, layout, progress);
    }

}
