package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

/**
 * A clipping has been #created or #deleted by the user
 */
class ClippingEventImpl extends UserInterfaceEventImpl implements ReaderModel.ShapeBase {
    ClippingEventImpl(int type, @NonNull Location location) {
        // All clipping events pass 0 as the third argument to the parent class.
        super(type, location, 0);
    }
}
