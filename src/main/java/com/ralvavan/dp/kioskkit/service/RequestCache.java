/*
 * Keyed cache that merges repeated requests for the same key. request() either answers at once
 * from the cache through onItemReady, or registers the caller's callback in a pending or notified
 * list and calls onPending or onNotified only for the first caller per key. CacheCallback.deliver
 * then stores the result, fans it out to every registered callback, clears the key and records
 * freshness in the timer. The value map, the timer, and the key lists with their callback maps are
 * shared between request and deliver.
 */
package com.ralvavan.dp.kioskkit.service;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.cache.CacheRequestTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Request cache class used to cache data for requests that may be instantly retrieved from cache.
 * Flags: 0x1 pending (network) request, 0x2 notify, 0x100 no notification on failure,
 * 0x800 no pending result on expired cache, 0x1000 force notify, 0x2000 no pending request,
 * 0x10000 notification requested.
 */
public class RequestCache<CallbackType, CacheType> {

    /**
     * Bound to one key and its request flags. It is an inner, non-static class, so deliver writes
     * into this cache's maps; subclasses start the fetch in onPending or onNotified and hand each
     * waiting caller its result in onItemReady.
     */
    public abstract class CacheCallback {

        String key;
        int flags;

        public CacheCallback(@NonNull String key, int flags) {
            this.key = key;
            this.flags = flags;
        }

        /**
         * Example: resultFlags 0x3 runs both branches, first emptying the pending list for the key
         * and then the notified list.
         */
        public final void deliver(CacheType value, int resultFlags, @NonNull ConnectionError error) {
            boolean valueExists = (value != null);

            if (valueExists && error.getErrorCode().equals(ConnectionError.ErrorCode.NoError)) {
                cache.put(key, value);
            }

            if ((resultFlags & 0x1) > 0) {
                synchronized (pendingKeys) {
                    // With 0x100 set, a null value skips the pending callbacks, but the key is
                    // still cleared, so the next request starts a new fetch.
                    if (valueExists || (flags & 0x100) == 0) {
                        CopyOnWriteArrayList<CallbackType> cbs = pendingCallbacks.get(key);
                        if (cbs != null) {
                            for (CallbackType cb : cbs) {
                                onItemReady(cb, value, resultFlags, error);
                            }
                        }
                    }
                    pendingKeys.remove(key);
                    pendingCallbacks.remove(key);
                }
            }
            if ((resultFlags & 0x2) > 0) {
                synchronized (notifiedKeys) {
                    CopyOnWriteArrayList<CallbackType> cbs = notifiedCallbacks.get(key);
                    if (cbs != null) {
                        for (CallbackType cb: cbs) {
                            onItemReady(cb, value, resultFlags, error);
                        }
                    }
                    notifiedKeys.remove(key);
                    notifiedCallbacks.remove(key);
                    // Only an error-free notification is added to the timer, which request()
                    // checks with isUpToDate.
                    if (error.getErrorCode().equals(ConnectionError.ErrorCode.NoError)) {
                        timer.add(key);
                    }
                }
            }
        }

        public abstract void onPending(int flags);
        public abstract void onNotified(int flags);
        public abstract void onItemReady(CallbackType cbt, CacheType value, int resultFlags, @NonNull ConnectionError error);
    }

    /**
     * Holds the last error-free value for each key; clearCache empties it and leaves the timer
     * alone.
     */
    private Map<String, CacheType> cache = new HashMap<>();
    private final CacheRequestTimer<String> timer = new CacheRequestTimer<>();
    /**
     * Each key list is also the lock for its matching callback map.
     */
    private final List<String> pendingKeys = new ArrayList<>();
    private final List<String> notifiedKeys = new ArrayList<>();

    private Map<String, CopyOnWriteArrayList<CallbackType>> pendingCallbacks = new HashMap<>();
    private Map<String, CopyOnWriteArrayList<CallbackType>> notifiedCallbacks = new HashMap<>();

    /**
     * Flag 0x1 reads the cache: a fresh hit is returned at once, a stale hit is returned unless
     * 0x800 is set, and a miss joins the pending list unless 0x2000 is set. Flag 0x2 then joins
     * the notified list, except after a fresh hit that is neither forced nor already being
     * notified.
     */
    public void request(@NonNull String key,
                        int flags,
                        @NonNull CacheCallback cb,
                        CallbackType cbt) {

        boolean notifyNetwork = (flags & 0x2) > 0;
        boolean noPending = (flags & 0x2000) > 0;

        boolean notify = (notifyNetwork);

        if ((flags & 0x1) > 0) {

            // Sets the flags passed downstream: 0x1 marks a pending result, and 0x10000 is added
            // when a notification was asked for.
            int requestFlags = 0x1 | (notifyNetwork ? 0x10000 : 0);
            CacheType cacheResult = cache.get(key);

            if (cacheResult != null) {
                if (timer.isUpToDate(key)) {
                    // Example: flags 0x3 on a fresh hit with no notification running give
                    // isNotified false, so the caller gets the value with flags 0x1 and nothing is
                    // notified. Flags 0x1003 give 0x10001 and join the notified list.
                    boolean isNotified = notifyNetwork && (((flags & 0x1000) > 0) || notifiedKeys.contains(key));
                    int cacheFlags = 0;
                    if (isNotified) {
                        cacheFlags = cacheFlags | 0x10000;
                    }
                    // Up-to-date cache: only ask for a notification when forced or already in progress
                    notify = isNotified;
                    cb.onItemReady(cbt, cacheResult, 0x1 | cacheFlags, ConnectionError.noError);
                } else {
                    // On a stale hit, notify keeps its requested value, so with 0x2 set a refresh
                    // still follows.
                    timer.remove(key);
                    if ((flags & 0x800) == 0) {
                        cb.onItemReady(cbt, cacheResult, requestFlags, ConnectionError.noError);
                    }
                }
            } else {
                if (!noPending) {
                    boolean pendingStarted;
                    synchronized (pendingKeys) {
                        // Only the first caller for a key triggers onPending; later callers wait
                        // in pendingCallbacks until deliver runs.
                        pendingStarted = !pendingKeys.contains(key);
                        addCallback(pendingCallbacks, key, cbt);
                        if (pendingStarted) {
                            pendingKeys.add(key);
                            cb.onPending(requestFlags);
                        }
                    }
                }
            }
        }

        if (notify) {
            boolean notifyStarted;
            synchronized (notifiedKeys) {
                // onNotified always gets 0x2, the flag that deliver's notified branch checks.
                notifyStarted = !notifiedKeys.contains(key);
                addCallback(notifiedCallbacks, key, cbt);
                if (notifyStarted) {
                    notifiedKeys.add(key);
                    cb.onNotified(0x2);
                }
            }
        }
    }

    /**
     * Creates the list on first use and skips a callback already registered for the key, so each
     * caller hears once per fetch.
     */
    private void addCallback(Map<String, CopyOnWriteArrayList<CallbackType>> cbMap, String key, CallbackType cbt) {
        CopyOnWriteArrayList<CallbackType> cbs = cbMap.get(key);
        if (cbs == null) {
            cbs = new CopyOnWriteArrayList<>();
            cbMap.put(key, cbs);
        }
        if (!cbs.contains(cbt)) {
            cbs.add(cbt);
        }
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Forgets freshness only: cached values stay, so later hits take the stale path.
     */
    public void clearTimers() {
        timer.clear();
    }

    public void clearAll() {
        clearCache();
        clearTimers();
    }
}
