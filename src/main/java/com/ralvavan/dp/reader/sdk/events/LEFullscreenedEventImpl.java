/*
 * Event for a layout element going full screen: type code 1051 with the location and the element's
 * description, both handled by LayoutElementEventImpl.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

/**
 * Layout element went full screen
 */
class LEFullscreenedEventImpl extends LayoutElementEventImpl implements ReaderModel.RotationTarget {
    LEFullscreenedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription description) {
        super(1051, location, description);
    }
}
