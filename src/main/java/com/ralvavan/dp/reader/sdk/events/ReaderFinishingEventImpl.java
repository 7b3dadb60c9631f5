/*
 * Lifecycle event for the reader finishing, with type code 1003. It records an elapsed time and
 * appends it to the property map under elapsed.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class ReaderFinishingEventImpl extends ReaderLifecycleEventImpl

        implements ReaderModel.ElementFrame {

    /**
     * Elapsed time
     */
    long elapsed;

    /**
     * Cotr.
     * @param target The target location
     * @param elapsed The elapsed time
     */
    ReaderFinishingEventImpl(@NonNull Location target, Long elapsed) {
        super(1003, target);

        // A null elapsed throws NullPointerException when unboxed into the long field.
        this.elapsed = elapsed;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        props.put("elapsed", elapsed);
        return props;
    }
}
