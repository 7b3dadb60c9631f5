package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.locations.Location2;

import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Base class for storing reader state.
 */
public abstract class StateStore {
    /**
     * Each screen type carries a fixed code from 1 to 3.
     */
    public static enum ScreenType {
        COMICS_SCREEN(1),
        COMICS_ANIME(2),
        MAGAZINES(3);
        private int _type;

        private ScreenType(int _type) {
            this._type = _type;
        }
    }

    /**
     * Callbacks invoked with the result of a loading.
     */
    public interface LoadCallback<T> {
        /**
         * Receives the loaded value when loading succeeds.
         */
        void onSuccess(T state);

        /**
         * Receives the failure when loading does not succeed.
         */
        void onError(Exception e);
    }

    public abstract void putAlternateString(String key, String value);

    public abstract void putBoolean(String key, boolean value);

    public abstract void putString(String key, String value);

    /**
     * Whatever is stored here must be Serializable, so a whole ReaderState can be passed.
     */
    public abstract void putSerializable(String key, Serializable serializable);

    /**
     * The long is stored under key, like the other put methods.
     */
    public abstract void putLong(String key, long time);

    public abstract void putParcelable(String key, Parcelable parcelable);

    /**
     * Called whenever the edition we are currently reading is opened.
     *
     * @param callback the callback to notify.
     */
    public abstract void openReader(LoadCallback<Intent> callback);

    /**
     * Save a location object in the StateStore that will be used for future
     * reading session.
     *
     * @param location The location to be restored.
     */
    public abstract void saveLocation(Location2 location);

    /**
     * Save the state object.
     *
     * @param state
     */
    public abstract void saveState(ReaderState state);

    /**
     * Retrieves the stored value for the edition whose name is provided.
     *
     * @param pContext The context to use.
     * @param pName    The name of the Edition.
     * @return The stored value if found.
     */
    protected abstract ScreenType loadState(Context pContext, String pName)
            throws FileNotFoundException;

    /**
     * Drops whatever this store holds.
     */
    public abstract void clear();
}
