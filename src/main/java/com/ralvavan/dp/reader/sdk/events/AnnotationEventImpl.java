/*
 * Shared base for annotation events: it passes 7 as the third UserInterfaceEventImpl argument,
 * keeps the annotation id, and adds that id's type name to the properties as "annotType".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.AnnotationUtils;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

/**
 * An annotation has been #created, #deleted or #edited
 */
class AnnotationEventImpl extends UserInterfaceEventImpl implements ReaderModel.TypedItem {

    int annotationId;

    AnnotationEventImpl(int type, @NonNull Location location, Integer itemId) {
        super(type, location, 7);
        this.annotationId = itemId;
    }

    @Override
    public int getType() {
        // Returns the stored annotation id rather than the event code passed to super.
        return annotationId;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("annotType", AnnotationUtils.typeName(this.annotationId));
        return map;
    }
}
