/*
 * Event for jumping from an annotation to its destination: code 1015, the starting location, the
 * annotation id and the destination location, which is added to the properties under "target".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class AnnotationJumpingEventImpl extends AnnotationEventImpl implements ReaderModel.OverlayItem2  {
    Location target;

    AnnotationJumpingEventImpl(@NonNull Location from, Integer annoId, @NonNull Location target) {
        super(1015, from, annoId);
        this.target = target;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("target", target);
        return map;
    }
}
