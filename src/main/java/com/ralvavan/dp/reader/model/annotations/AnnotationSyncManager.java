/*
 * Sets up annotation synchronization from extras: the label names an AnnotationEntitiesFactory
 * class, which is loaded by reflection and then creates remote and local repository providers from
 * the extras' values and defaults. When both providers exist, an AnnotationSynchronizer joins
 * them; otherwise the manager stays inactive, so notifyChange does nothing and checkAnnotation
 * returns false.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.annotations.payload.ExtrasHolder;

public class AnnotationSyncManager {

    public interface SynchronizationListener {

        void onChange(@Nullable String annotationId, @NonNull String issueId);

    }

    protected AnnotationEntitiesFactory provider;
    protected AnnotationSynchronizer syncService;

    public AnnotationSyncManager(Context context, ExtrasHolder extras) {
        // Any failure to find, instantiate or cast the class is printed and swallowed, which
        // leaves provider null.
        try {
            if(extras.getLabel() != null) {
                provider = (AnnotationEntitiesFactory) Class.forName(extras.getLabel()).getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (provider != null) {
            RepositoryProvider remote = provider.createDistantAnnotationsEntities(context, extras.getValues());
            RepositoryProvider local = provider.createLocalAnnotationsEntities(context, extras.getDefaults());
            if (remote != null && local != null) {
                syncService = new AnnotationSynchronizer(remote, local);
            }
        }
    }

    /**
     * Synchronizes first, then asks the factory for a listener on every call and notifies it only
     * if one is returned.
     */
    public void notifyChange(String annotationId, String issueId) {
        if (syncService != null) {
            syncService.synchronize(annotationId, issueId);
            SynchronizationListener listener = provider.createSynchronizationServiceListener();
            if (listener != null) {
                listener.onChange(annotationId, issueId);
            }
        }
    }

    public boolean checkAnnotation(String annotationId, String issueId) {
        if (syncService != null) {
            return syncService.needsSynchronization(annotationId, issueId);
        }
        return false;
    }

}
