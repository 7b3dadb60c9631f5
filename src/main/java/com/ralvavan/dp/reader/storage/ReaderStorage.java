package com.ralvavan.dp.reader.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage of the open issue for its layout elements: key/value maps by id (element and group
 * variables), kept in a file of the storage folder, and the folders where elements write
 * their files. The reader opens it for its issue; before that {@link #getInstance()} gives null.
 */
public class ReaderStorage {

    private static final String TAG = "ReaderStorage";

    private static ReaderStorage instance;

    private final String rootPath;
    private final File storageDirectory;
    private final File valuesFile;
    private HashMap<String, Map<String, String>> values;

    private ReaderStorage(Context context, String documentPath) {
        this.rootPath = documentPath;
        this.storageDirectory = new File(context.getFilesDir(),
                "reader_" + Integer.toHexString(documentPath.hashCode()));
        this.valuesFile = new File(storageDirectory, "values.bin");
        this.values = read(valuesFile);
    }

    /**
     * Opens the storage of the issue in the given folder; it becomes the one
     * {@link #getInstance()} gives.
     */
    public static synchronized ReaderStorage open(Context context, String documentPath) {
        instance = new ReaderStorage(context.getApplicationContext(), documentPath);
        return instance;
    }

    /**
     * @return the storage of the open issue, or null when no issue is open.
     */
    public static synchronized ReaderStorage getInstance() {
        return instance;
    }

    /**
     * Writes the values and forgets the open issue.
     */
    public static synchronized void close() {
        if (instance != null) {
            instance.save();
            instance = null;
        }
    }

    /**
     * @return the folder of the issue.
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * @return the folder where the elements of this issue keep their files (created if needed).
     */
    public String getStoragePath() {
        storageDirectory.mkdirs();
        return storageDirectory.getAbsolutePath();
    }

    /**
     * Same as {@link #getStoragePath()}.
     */
    public String getDataDirectory() {
        return getStoragePath();
    }

    /**
     * @return the live map of values stored under the id (changes to it are kept), or null if none.
     */
    public synchronized Map<String, String> getValues(String id) {
        return values.get(id);
    }

    /**
     * Stores the map under the id; later changes to the map are kept too.
     */
    public synchronized void putValues(String id, Map<String, String> map) {
        values.put(id, map);
    }

    /**
     * @return the value stored under the id and key, converted to the type of the default value,
     * or the default value when there is none.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(String id, String key, T defaultValue) {
        Map<String, String> map = values.get(id);
        String text = map != null ? map.get(key) : null;
        if (text == null) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(text);
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(text);
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(text);
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(text);
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(text);
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return (T) text;
    }

    /**
     * Writes the values to the storage folder.
     */
    public synchronized void save() {
        storageDirectory.mkdirs();
        ObjectOutputStream out = null;
        try {
            HashMap<String, HashMap<String, String>> copy = new HashMap<String, HashMap<String, String>>();
            for (Map.Entry<String, Map<String, String>> entry : values.entrySet()) {
                copy.put(entry.getKey(), new HashMap<String, String>(entry.getValue()));
            }
            out = new ObjectOutputStream(new FileOutputStream(valuesFile));
            out.writeObject(copy);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + valuesFile, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Map<String, String>> read(File file) {
        HashMap<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                result.putAll((Map<String, Map<String, String>>) in.readObject());
            } catch (Exception e) {
                Log.e(TAG, "Cannot read " + file, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }
        return result;
    }
}
