/*
 * Stand-in for the DynamoDB annotation synchronisation library (com.ralvavan.dp.annotations.dynamodb,
 * not served; the app only holds its R). No DynamoDB service is to be had here, so it provides no
 * repository and AnnotationSyncManager keeps synchronisation off. It lives beside the sources rather
 * than in stubs/ because it extends the reader's AnnotationEntitiesFactory, which is not always in
 * the build.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationEntitiesFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager;
import com.ralvavan.dp.reader.model.annotations.RepositoryProvider;

import java.util.HashMap;

public class DynamoDBSynchronizationServiceFactory extends AnnotationEntitiesFactory {

    @Override
    protected RepositoryProvider createLocalAnnotationsEntities(Context context, HashMap<String, Object> params) {
        return null;
    }

    @Override
    protected RepositoryProvider createDistantAnnotationsEntities(Context context, HashMap<String, Object> params) {
        return null;
    }

    @Override
    protected AnnotationSyncManager.SynchronizationListener createSynchronizationServiceListener() {
        return null;
    }
}
