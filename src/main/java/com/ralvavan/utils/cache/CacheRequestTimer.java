package com.ralvavan.utils.cache;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers when each key was last fetched, to tell whether what was fetched for it is still
 * up to date: a key is up to date for the delay after its last add.
 *
 * @param <K> the type of the keys
 */
public class CacheRequestTimer<K> {

    /** The default delay: 5 minutes. */
    public static final long DEFAULT_DELAY = 5 * 60 * 1000L;

    private final long delay;

    private final Map<K, Long> times = new HashMap<K, Long>();

    public CacheRequestTimer() {
        this(DEFAULT_DELAY);
    }

    /**
     * @param delay how long a key stays up to date after add, in ms
     */
    public CacheRequestTimer(long delay) {
        this.delay = delay;
    }

    /**
     * Marks the key fetched now.
     */
    public synchronized void add(K key) {
        times.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * @return true when the key was added less than the delay ago
     */
    public synchronized boolean isUpToDate(K key) {
        Long time = times.get(key);
        return time != null && SystemClock.elapsedRealtime() - time < delay;
    }

    /**
     * Forgets the key: it is no longer up to date.
     */
    public synchronized void remove(K key) {
        times.remove(key);
    }

    /**
     * Forgets every key: none is up to date.
     */
    public synchronized void clear() {
        times.clear();
    }
}
