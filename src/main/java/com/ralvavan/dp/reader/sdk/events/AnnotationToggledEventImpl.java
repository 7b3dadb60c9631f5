/*
 * Event for an annotation being hidden or shown: code 1011 with annotation id 0, plus the new
 * visibility flag, which isVisible returns and the properties carry under "visible".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

/**
 * An Annotation has been hidden or shown
 */
class AnnotationToggledEventImpl extends AnnotationEventImpl implements ReaderModel.VisibleItem {
    boolean visible; // False if the annotation is now hidden

    AnnotationToggledEventImpl(@NonNull Location location, Boolean isNowVisible) {
        super(1011, location, 0);
        // Unboxes the Boolean, so a null flag throws here.
        this.visible = isNowVisible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("visible", this.visible);
        return map;
    }
}
