package com.ralvavan.utils.cache;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache of at most maxSize entries: when full, the entry used least recently is
 * dropped. With a time to live, an entry older than it is dropped when next read.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class CacheService<K, V> {

    private final int maxSize;

    /** In ms; -1 (or any value of 0 or less) for entries that never expire. */
    private final long timeToLive;

    private final LinkedHashMap<K, Entry<V>> entries;

    private static class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    /**
     * A cache whose entries never expire.
     */
    public CacheService(int maxSize) {
        this(maxSize, -1L);
    }

    /**
     * @param timeToLive how long an entry stays valid, in ms; -1 for ever
     */
    public CacheService(final int maxSize, long timeToLive) {
        this.maxSize = maxSize;
        this.timeToLive = timeToLive;
        this.entries = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
                return size() > CacheService.this.maxSize;
            }
        };
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private boolean isExpired(Entry<V> entry) {
        return timeToLive > 0 && now() - entry.time > timeToLive;
    }

    public synchronized void put(K key, V value) {
        entries.put(key, new Entry<V>(value, now()));
    }

    /**
     * @return the value of the key, or null when it is missing or has expired
     */
    public synchronized V get(K key) {
        Entry<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (isExpired(entry)) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Takes the value out of the cache: the entry is removed and its value returned (null when
     * missing or expired).
     */
    public synchronized V pool(K key) {
        Entry<V> entry = entries.remove(key);
        if (entry == null || isExpired(entry)) {
            return null;
        }
        return entry.value;
    }

    /**
     * @return a copy of the valid entries, from the least to the most recently used
     */
    public synchronized Map<K, V> getAll() {
        Map<K, V> result = new LinkedHashMap<K, V>();
        Iterator<Map.Entry<K, Entry<V>>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, Entry<V>> entry = iterator.next();
            if (isExpired(entry.getValue())) {
                iterator.remove();
            } else {
                result.put(entry.getKey(), entry.getValue().value);
            }
        }
        return result;
    }

    public synchronized void removeKey(K key) {
        entries.remove(key);
    }

    /**
     * Removes every entry holding the value (compared with equals).
     */
    public synchronized void removeValue(V value) {
        Iterator<Map.Entry<K, Entry<V>>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            V current = iterator.next().getValue().value;
            if (current == null ? value == null : current.equals(value)) {
                iterator.remove();
            }
        }
    }
}
