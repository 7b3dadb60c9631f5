package com.ralvavan.dp.kioskkit.callback;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserData;

/**
 * Reports that the model for a remote user-data key has finished loading.
 */
public interface ModelListener {
    /**
     * @param key Key of the model
     * @param error Error, may be null
     */
    void onModelLoaded(RemoteUserData.RemoteUserDataKey key, @Nullable ConnectionError error);

}
