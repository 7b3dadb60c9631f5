package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

/**
 * Location change event, always created with index 1041.
 */
class LocationChangingEventImpl extends EngineEventImpl

        implements ReaderModel.LayoutAware {

    /**
     * Target location
     */
    Location target;

    /**
     * Time elapsed
     */
    long elapsed;

    /**
     * Flag indicating if the user triggered the change
     */
    boolean userDriven;

    /**
     * Cotr.
     * @param target The event location
     * @param anchor The target location
     * @param elapsed Time elapsed
     * @param userDriven Flag indicating if the user triggered the change
     */
    LocationChangingEventImpl(@NonNull Location target, @NonNull Location anchor, Long elapsed, Boolean userDriven) {
        super(1041, target);

        // The field named target holds the anchor. The constructor's target parameter is the event
        // location, which the base class keeps.
        this.target = anchor;
        // Both values are unboxed, so a null elapsed or userDriven throws NullPointerException.
        this.elapsed = elapsed;
        this.userDriven = userDriven;
    }

    @NonNull
    @Override
    public Location getAnchor() {
        return target;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();

        // "target" is the anchor, while the inherited "cloc" key holds the event location.
        props.put("target", this.target);
        props.put("elapsed", this.elapsed);
        props.put("user", this.userDriven);

        return props;
    }

}
