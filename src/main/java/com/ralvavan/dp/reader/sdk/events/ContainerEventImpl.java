/*
 * Public base for container-level reader events; it forwards the type code and location to
 * ReaderEventImpl and adds no state of its own.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

public class ContainerEventImpl extends ReaderEventImpl implements ReaderModel.ReaderNode {
    ContainerEventImpl(int type, @NonNull Location location) {
        super(type, location);
    }
}
