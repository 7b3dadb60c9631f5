/*
 * Event for a newly created clipping: code 1021 with the location and the clipping's bounds
 * rectangle, which getBounds returns and the properties carry under "bounds".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class ClippingCreatedEventImpl extends ClippingEventImpl implements ReaderModel.BoundsProvider2 {
    RectF bounds;

    /**
     * The dispatcher matches this RectF parameter by the argument's exact runtime class.
     */
    ClippingCreatedEventImpl(@NonNull Location location, @NonNull RectF bounds) {
        super(1021, location);
        this.bounds = bounds;
    }

    @NonNull
    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("bounds", this.bounds);
        return map;
    }
}
