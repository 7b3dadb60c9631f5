/*
 * Event for a feature's visibility change: code 1035, the location, the feature id passed as the
 * third base-constructor argument, and the visibility flag added under "visible".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class FeatureStateChangedEventImpl extends UserInterfaceEventImpl implements ReaderModel.ContentHolder {
    boolean visible;

    FeatureStateChangedEventImpl(@NonNull Location location, Integer featureId, Boolean visible) {
        super(1035, location, featureId);
        // Unboxes the Boolean, so a null flag throws here.
        this.visible = visible;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("visible", this.visible);
        return map;
    }
}
