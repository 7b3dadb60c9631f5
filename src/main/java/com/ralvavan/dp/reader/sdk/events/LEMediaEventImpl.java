package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

/**
 * Base for media playback events on a layout element. Carries the ratio played, which is expected
 * to be between 0 and 1.
 */
class LEMediaEventImpl extends LayoutElementEventImpl

        implements ReaderModel.NormalizedValue {

    /**
     * The ratio played
     */
    @FloatRange(from = 0,to = 1)
    float progress;

    /**
     * Cotr.
     * @param index The event index
     * @param target The event target
     * @param layout The associated layout element
     * @param progress The ratio played
     */
    LEMediaEventImpl(int index, @NonNull Location target, @NonNull LayoutElementDescription layout, @android.support.annotation.FloatRange(from = 0,to = 1) Float progress) {
        super(index, target, layout);
        // The value is unboxed here, so a null progress throws NullPointerException.
        this.progress = progress;
    }

    @Override
    @android.support.annotation.FloatRange(from = 0,to = 1)
    public float getValue() {
        return progress;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        // This key is added after the base keys, so it follows them in the map's iteration order.
        props.put("progress", progress);
        return props;
    }
}
