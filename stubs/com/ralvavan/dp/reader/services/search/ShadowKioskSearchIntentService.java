package com.ralvavan.dp.reader.services.search;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Stand-in for the native library "sqliteX" (the SQLite build behind org.sqlite.database, not to
 * be had) that {@link KioskSearchIntentService} loads, for the Robolectric host: the stand-in of
 * org.sqlite.database hands on to Android's own SQLite, so there is nothing to load. Registered in
 * robolectric.properties with the search services' package instrumented.
 */
@Implements(KioskSearchIntentService.class)
public class ShadowKioskSearchIntentService extends ShadowService {

    @Implementation
    protected static void __staticInitializer__() {
        // Nothing to load.
    }
}
