/*
 * Abstract parent shared by the launch and finishing events. It only passes the type code and
 * location on to ContainerEventImpl and adds no state.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

public abstract class ReaderLifecycleEventImpl extends ContainerEventImpl

        implements ReaderModel.ElementBase {

    ReaderLifecycleEventImpl(int index, @NonNull Location target) {
        super(index, target);
    }

}
