/*
 * Event for the reader switching engine: code 1002, the location it was fired from, the target
 * location exposed as the anchor, and the time spent at the starting location; both extra values
 * are added to the properties.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

/**
 * The reader switched engine
 */
class EngineSwitchedEventImpl extends ContainerEventImpl implements ReaderModel.AnchoredRegion {
    /**
     * Where we go
     */
    Location target;
    /**
     * The elapsed time in the original location (where it gets fired)
     */
    long elapsed;

    EngineSwitchedEventImpl(@NonNull Location location, @NonNull Location target, Long elapsed) {
        super(1002, location);
        this.target = target;
        // Unboxes the Long, so a null elapsed value throws here.
        this.elapsed = elapsed;
    }

    @NonNull
    @Override
    public Location getAnchor() {
        return this.target;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("target", this.target);
        map.put("elapsed", this.elapsed);
        return map;
    }
}
