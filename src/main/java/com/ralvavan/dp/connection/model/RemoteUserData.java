/*
 * Holds one keyed block of per-user data with a timestamp and a JSON metadata string. It converts
 * this block to and from Gson JSON text and plain maps, and can also write it out as hand-built
 * JSON. appendJson writes the key, timestamp and metadata shape that fromJson reads back. toJson
 * wraps a whole collection in an outer object keyed by each entry's key.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RemoteUserData {


    /**
     * Metadata Keys reserved
     */
    public enum RemoteUserDataKey implements Serializable {
        /**
         * Type for user reading history metadata.
         */
        READING_HISTORY("ReadingHistory"),
        /**
         * Type for user favorite title metadata.
         */
        FAVORITE_TITLE("FavoriteTitle");

        private String _key;

        static final long serialVersionUID = 1L;

        RemoteUserDataKey(String key) {
            _key = key;
        }

        public String getKey() {
            return this._key;
        }
    }

    @NonNull
    public static RemoteUserData fromJson(@NonNull String json)
    {
        // Requires key, timestamp and metadata members. If one is missing, get returns null and
        // the chained call throws. metadata must be a JSON object, and it is stored re-serialized
        // as a string.
        final JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

        // The double brace creates an anonymous subclass whose initializer runs the setters, so
        // the returned object's class is not RemoteUserData itself.
        RemoteUserData data = new RemoteUserData()
        {
            {
                setKey(jsonObject.get("key").getAsString());
                setTimestamp(jsonObject.get("timestamp").getAsLong());
                setMetadata(jsonObject.get("metadata").getAsJsonObject().toString());
            }
        };
        return data;
    }

    public static void appendJson(@NonNull StringBuilder builder, @NonNull RemoteUserData data)
    {
        builder.append("{\"key\":\"");
        builder.append(data.key);
        builder.append("\",\"timestamp\":");
        builder.append(data.timestamp);
        builder.append(",\"metadata\":");
        // Null or empty metadata is written as {} so the output stays valid JSON. Any other
        // metadata is appended verbatim and must already be JSON text. Example: key A, timestamp 5
        // and no metadata give {"key":"A","timestamp":5,"metadata":{}}.
        if (TextUtils.isEmpty(data.metadata))
            builder.append("{}");
        else
            builder.append(data.metadata);
        builder.append("}");
    }

    public static String toJson(Collection<RemoteUserData> userDatas)
    {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        for(RemoteUserData userData : userDatas)
        {
            builder.append('\"').append(userData.key).append("\":");
            appendJson(builder, userData);
            builder.append(',');
        }
        // The trailing comma is trimmed only when something was written, so an empty collection
        // yields {}. Entries that share a key are both emitted.
        if (!userDatas.isEmpty())
            builder.setLength(builder.length() - 1); // remove last ,
        builder.append('}');
        return builder.toString();
    }

    @NonNull
    public static RemoteUserData fromMap(@NonNull final Map<String, Object> map)
    {
        RemoteUserData data = new RemoteUserData()
        {
           {
               setKey((String) map.get("key"));
               // The timestamp must be a decimal string within long range. Null, non-numeric or
               // larger values throw NumberFormatException, and a non-String value throws
               // ClassCastException.
               setTimestamp(Long.parseLong((String) map.get("timestamp")));
               setMetadata((String) map.get("metadata"));
           }
        };
        return data;
    }

    /**
     * Maps are converted in list order. If one throws, the entries converted before it stay in the
     * collection.
     */
    public static void addAllFromMaps(@NonNull Collection<RemoteUserData> userDataCollection, @NonNull List<Map<String, Object>> list)
    {
        for(Map<String, Object> map : list)
        {
            userDataCollection.add(fromMap(map));
        }
    }
    //region Constructors

    public RemoteUserData()
    {
    }

    /**
     * Sets all three fields. The no-argument constructor instead leaves key and metadata null and
     * timestamp 0.
     */
    public RemoteUserData(String key, String metadata, long timestamp) {
        super();
        this.key = key;
        this.metadata = metadata;
        this.timestamp = timestamp;
    }

    private String key;

    private String metadata;

    private long timestamp;

    //endregion Constructors

    //region Getters/Setters

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }


    //endregion Getters/Setters

    @Override
    public String toString() {
        // metadata is left out of the text.
        return "RemoteUserDataInfo[key="+key+", timestamp="+timestamp+"]";
    }
}
