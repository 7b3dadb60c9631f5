/*
 * Event for a jump made from the browse bar: code 1034, third base argument 2, the location the
 * jump started from, and the target location, exposed both as the anchor and as the "target"
 * property.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class BrowseBarJumpingEventImpl extends UserInterfaceEventImpl implements ReaderModel.ScrollHolder {
    Location target;

    BrowseBarJumpingEventImpl(@NonNull Location location, @NonNull Location target) {
        super(1034, location, 2);
        this.target = target;
    }

    @NonNull
    @Override
    public Location getAnchor() {
        return target;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("target", this.target);
        return map;
    }
}
