/*
 * Implements Volley's Cache by keeping each entry as a serialized CacheRecord file under the root
 * directory, with an in-memory map of the records loaded so far; every public method is
 * synchronized on the store. Records reach memory lazily, on first lookup or write, so the size
 * total and eviction cover only those records. Writing a record first removes the old one, then
 * evicts the records with the smallest creation timestamp until the new body fits the limit, then
 * writes the file. put and invalidate carry over the existing creation timestamp, so eviction
 * follows when an entry was first cached, not when it was last refreshed.
 */
package com.ralvavan.dp.connection.network;

import android.util.Log;

import com.android.volley.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache of the request queue. Each entry is kept as a {@link CacheRecord} that also holds the
 * time the record was first written, so that rewriting an entry keeps its creation time.
 */
public class CacheStore implements Cache {

    /**
     * One cached response with the time the record was created.
     */
    public static class CacheRecord implements Serializable {

        /**
         * The key is kept in the record so that eviction can find the file to delete from the
         * record alone; timestamp is the first creation time, carried over across rewrites.
         */
        public final String key;
        public final long timestamp;
        /**
         * The body array is stored as the entry's own array, while the headers map is copied.
         */
        private final byte[] data;
        private final String etag;
        private final long serverDate;
        private final long lastModified;
        private final long ttl;
        private final long softTtl;
        private final HashMap<String, String> responseHeaders;

        public CacheRecord(String key, Cache.Entry entry, long timestamp) {
            this.key = key;
            this.timestamp = timestamp;
            this.data = entry.data;
            this.etag = entry.etag;
            this.serverDate = entry.serverDate;
            this.lastModified = entry.lastModified;
            this.ttl = entry.ttl;
            this.softTtl = entry.softTtl;
            // A null header map is stored as an empty map, so toEntry can always copy it.
            this.responseHeaders = entry.responseHeaders == null ? new HashMap<String, String>()
                    : new HashMap<>(entry.responseHeaders);
        }

        /**
         * Builds the Volley entry of this record.
         *
         * @param data the body to put in the entry, or null for the body of the record
         */
        public Cache.Entry toEntry(byte[] data) {
            Cache.Entry entry = new Cache.Entry();
            // Passing a body replaces only the data; every other field comes from the record.
            entry.data = data != null ? data : this.data;
            entry.etag = etag;
            entry.serverDate = serverDate;
            entry.lastModified = lastModified;
            entry.ttl = ttl;
            entry.softTtl = softTtl;
            // Each built entry gets its own headers copy, so changes to it never reach the stored
            // record.
            entry.responseHeaders = new HashMap<>(responseHeaders);
            return entry;
        }

        /**
         * Only body bytes count toward the size limit; headers and the other fields are not
         * counted.
         */
        private long size() {
            return data == null ? 0 : data.length;
        }
    }

    private final File rootDirectory;
    private final int maxCacheSizeInBytes;
    /**
     * Records loaded or written since construction; totalSize is the sum of their body sizes.
     */
    private final Map<String, CacheRecord> records = new HashMap<>();
    private long totalSize = 0;

    public CacheStore(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    /**
     * On a miss in memory the record file is read; a file that fails to deserialize is deleted and
     * null is returned.
     */
    public synchronized CacheRecord getRecord(String key) {
        CacheRecord record = records.get(key);
        if (record == null) {
            File file = fileFor(key);
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    record = (CacheRecord) in.readObject();
                    records.put(key, record);
                    // Loading adds to totalSize without pruning, so the total can exceed the limit
                    // until the next write.
                    totalSize += record.size();
                } catch (Exception e) {
                    Log.w("CacheStore", "Unreadable cache record " + key, e);
                    file.delete();
                }
            }
        }
        return record;
    }

    public synchronized void putRecord(String key, CacheRecord record) {
        // Removing first subtracts the old size and deletes the old file, so pruning does not
        // count the entry being replaced.
        removeRecord(key);
        // Example: with a limit of 100, a total of 80 and a new 30-byte body, the oldest records
        // are dropped until the total is 70 or less.
        pruneIfNeeded(record.size());
        records.put(key, record);
        totalSize += record.size();
        // The directory is recreated if it is missing, even after initialize has run.
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        // If the write fails, the record stays in memory and is still returned by lookups for as
        // long as this store exists.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeObject(record);
        } catch (Exception e) {
            Log.w("CacheStore", "Could not write cache record " + key, e);
        }
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        CacheRecord record = getRecord(key);
        return record == null ? null : record.toEntry(null);
    }

    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        CacheRecord old = getRecord(key);
        // Looking up the old record may load it from disk first, which counts it into totalSize
        // before putRecord removes it again.
        long created = old != null ? old.timestamp : System.currentTimeMillis();
        putRecord(key, new CacheRecord(key, entry, created));
    }

    @Override
    public synchronized void initialize() {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        CacheRecord record = getRecord(key);
        if (record != null) {
            Cache.Entry entry = record.toEntry(null);
            // A softTtl of 0 makes Volley treat the entry as needing a refresh; fullExpire also
            // zeroes ttl so the entry counts as expired.
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            putRecord(key, new CacheRecord(key, entry, record.timestamp));
        }
    }

    @Override
    public synchronized void remove(String key) {
        removeRecord(key);
    }

    @Override
    public synchronized void clear() {
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only .record files are deleted; other files in the directory are left in place.
                if (file.getName().endsWith(".record")) {
                    file.delete();
                }
            }
        }
        records.clear();
        totalSize = 0;
    }

    private void removeRecord(String key) {
        CacheRecord old = records.remove(key);
        if (old != null) {
            totalSize -= old.size();
        }
        fileFor(key).delete();
    }

    /** Drops the oldest records until the new one fits in the size limit. */
    private void pruneIfNeeded(long neededSpace) {
        // The isEmpty check ends the loop when even an empty store cannot fit the body, for
        // example a body larger than the limit, and the record is then stored anyway.
        while (totalSize + neededSpace > maxCacheSizeInBytes && !records.isEmpty()) {
            CacheRecord oldest = null;
            // Each eviction scans every record for the smallest timestamp, so dropping n records
            // takes n full scans.
            for (CacheRecord record : records.values()) {
                if (oldest == null || record.timestamp < oldest.timestamp) {
                    oldest = record;
                }
            }
            removeRecord(oldest.key);
        }
    }

    private File fileFor(String key) {
        // The name joins the hash codes of the key's two halves; for example, a 5-character key
        // splits into its first 2 and last 3 characters.
        int firstHalfLength = key.length() / 2;
        String name = String.valueOf(key.substring(0, firstHalfLength).hashCode())
                + String.valueOf(key.substring(firstHalfLength).hashCode());
        return new File(rootDirectory, name + ".record");
    }
}
