package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

/**
 * Visibility change of a layout element, always created with index 1054.
 */
class LEVisibilityChangedEventImpl extends LayoutElementEventImpl implements ReaderModel.LayoutTarget {

    /**
     * Visibility status of the layout element
     */
    boolean visible;

    /**
     * Cotr.
     * @param target The event location
     * @param layout Associated layout element
     * @param visible Visibility status of the layout element
     */
    LEVisibilityChangedEventImpl(@NonNull Location target, @NonNull LayoutElementDescription layout, Boolean visible) {
        super(1054, target, layout);
        // The flag is unboxed here, so a null visible throws NullPointerException.
        this.visible = visible;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        // Reported as a boolean, after the inherited "leID" key.
        props.put("visible", visible);
        return props;
    }
}
