/*
 * Receives a call from ZaveCache each time evictOldest completes, even when it evicted nothing.
 */
package com.ralvavan.dp.kioskwidgets.cache;

public interface CacheListener {

    public void onCacheTrimmed();
}
