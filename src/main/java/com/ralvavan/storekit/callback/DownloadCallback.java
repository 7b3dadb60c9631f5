package com.ralvavan.storekit.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.listeners.EntityLoadListener;

import java.util.Locale;

public interface DownloadCallback {

    /**
     * Delivers the file of the given target.
     * 
     * @param targetIdentifier the targeted identifier.
     * @param entityLoadListener a {@link EntityLoadListener} given to the delivery.
     */
    void deliver(String targetIdentifier, EntityLoadListener entityLoadListener);

    /**
     * Delivers the file of the given target for the given locale.
     * 
     * @param targetIdentifier the targeted identifier.
     * @param locale wanted locale
     * @param entityLoadListener a {@link EntityLoadListener} given to the delivery.
     */
    void deliverLocalized(String targetIdentifier, @Nullable Locale locale, EntityLoadListener entityLoadListener);

    /**
     * Delivers the file of the given target for the given locale.
     * 
     * @param targetIdentifier the targeted identifier.
     * @param locale wanted locale
     * @param isForced true to force the delivery.
     * @param entityLoadListener a {@link EntityLoadListener} given to the delivery.
     */
    void deliverForced(@NonNull String targetIdentifier, @Nullable Locale locale, boolean isForced, EntityLoadListener entityLoadListener);

    /**
     * Checks whether the file of the given target is available for the given locale.
     * 
     * @param targetIdentifier the targeted identifier.
     * @param locale the locale
     * @return true if it is available
     */
    boolean isAvailable(@NonNull String targetIdentifier, @Nullable Locale locale);

    /**
     * Releases the file of the given target.
     * 
     * @param targetIdentifier the targeted identifier.
     * @param entityLoadListener a {@link EntityLoadListener} given to the release.
     */
    void release(@NonNull String targetIdentifier, EntityLoadListener entityLoadListener);

    /**
     * Releases the file of the given target.
     * 
     * @param targetIdentifier the targeted identifier.
     * @param releaseAll release flag.
     * @param entityLoadListener a {@link EntityLoadListener} given to the release.
     */
    void releaseWithFlag(@NonNull String targetIdentifier, boolean releaseAll, EntityLoadListener entityLoadListener);

    /**
     * Checks whether the file of the given target is present.
     * 
     * @param targetIdentifier the targeted identifier.
     * @return true if the file is present, otherwise false.
     */
    boolean isPresent(@NonNull String targetIdentifier);

}
