/*
 * Package-private base for engine events; it forwards the type code and location to
 * ReaderEventImpl and adds no state.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

class EngineEventImpl extends ReaderEventImpl implements ReaderModel.ReaderEntity {
    EngineEventImpl(int type, @NonNull Location location) {
        super(type, location);
    }
}
