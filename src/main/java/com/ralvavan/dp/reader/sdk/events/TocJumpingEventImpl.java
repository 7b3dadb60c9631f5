/*
 * Table-of-contents jump event with type code 1033 and feature code 5. It keeps the jump
 * destination separate from the event's own location.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class TocJumpingEventImpl extends UserInterfaceEventImpl

        implements ReaderModel.ScrollAware {

    /**
     * Target location
     */
    Location target;

    /**
     * Cotr.
     * @param target The event location
     * @param anchor The target location
     */
    TocJumpingEventImpl(@NonNull Location target, @NonNull Location anchor) {
        super(1033, target, 5);

        // The anchor goes into this class's own target field. getAnchor and the target property
        // report the destination, while cloc still holds the location passed in as target.
        this.target = anchor;
    }

    @NonNull
    @Override
    public Location getAnchor() {
        return target;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        props.put("target", target);
        return props;
    }

}
