/*
 * Abstract factory whose subclasses build, from a Context and a parameter map, the local and
 * remote repository providers and a listener for synchronization events.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.util.HashMap;

public abstract class AnnotationEntitiesFactory {

    protected abstract RepositoryProvider createLocalAnnotationsEntities(Context context, HashMap<String, Object> params);
    protected abstract RepositoryProvider createDistantAnnotationsEntities(Context context, HashMap<String, Object> params);
    protected abstract AnnotationSyncManager.SynchronizationListener createSynchronizationServiceListener();
}
