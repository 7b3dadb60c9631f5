/*
 * Stores one remote user data record in the UserData table, keyed by its remote key and holding a
 * timestamp, a type and a metadata string. Static helpers treat that metadata as a reading-session
 * JSON document. recordSession creates or updates it from a StatsEntry, using createSourceJson to
 * build the per-source object, mergeSourceJson to fold in an earlier record of the same source,
 * and summarizeSources to recompute the session totals. findSource and getCrossLocation parse the
 * same document to read values back.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserData;
import com.ralvavan.framework.stats.StatsEntry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;

@DatabaseTable(tableName = "UserData")
public class UserData implements Serializable {

    public UserData() {
    }

    /**
     * The type comes from the caller; the key, timestamp and metadata come from the remote record.
     */
    public UserData(RemoteUserData.RemoteUserDataKey type, RemoteUserData remoteUserData) {
        _type = type;
        _key = remoteUserData.getKey();
        _timestamp = remoteUserData.getTimestamp();
        _metadata = remoteUserData.getMetadata();
    }

    /**
     * Primary key taken from the remote key, so there is one row per remote key.
     */
    @DatabaseField(columnName = "key", id = true)
    private String _key;

    @DatabaseField(columnName = "timestamp")
    private long _timestamp;

    @DatabaseField(columnName = "metadata")
    private String _metadata;

    @DatabaseField(columnName = "type")
    private RemoteUserData.RemoteUserDataKey _type;

    public String getMetadata() {
        return _metadata;
    }

    // adds the entry as a source to the session JSON object, merging it with an
    // existing source of the same id, and returns the updated session JSON
    public static String recordSession(@Nullable String metadataUserData, @NonNull StatsEntry entry, long currentTimestamp) {

        JsonObject jsonSession = null;
        JsonObject source = createSourceJson(entry.getTitle(), entry.getScore(), entry.getTimestamp(), currentTimestamp, entry.getDetails());

        if (metadataUserData != null) {
            // An existing session must have a "sources" array whose objects all carry source_id;
            // otherwise the lookups below throw.
            jsonSession = new JsonParser().parse(metadataUserData).getAsJsonObject();
            JsonArray sources = jsonSession.getAsJsonArray("sources");
            Iterator<JsonElement> sourceItr = sources.iterator();
            JsonObject sourceJson;
            while (sourceItr.hasNext()) {
                sourceJson = sourceItr.next().getAsJsonObject();
                // Sources are matched by the entry's title. Only the first match is merged and
                // removed, so the merged source moves to the end of the array.
                if (sourceJson.get("source_id").getAsString().equals(entry.getTitle())) {
                    // Example: stored source A has start 100, end 200, time_spent 100 and progress
                    // 0.3. An entry for A with timestamp 250, score 0.5 and currentTimestamp 400
                    // yields a new source spanning 250 to 400 with time 150. Merging keeps start
                    // 100, progress 0.5 and time 250, while end stays 400.
                    mergeSourceJson(source, sourceJson);
                    // remove existing source - we'll put it at the end after
                    sourceItr.remove();
                    break;
                }
            }

            // add source
            sources.add(source);
        } else {
            // new issue means a new user data JSON object
            jsonSession = new JsonObject();
            JsonArray sources = new JsonArray();

            sources.add(source);

            // add remaining data to the root of the session object
            jsonSession.addProperty("issue_id", entry.getName());
            // Root values start from this single entry. With only one source, summarizeSources
            // then recomputes the same start, end, progress and time.
            jsonSession.addProperty("start_date", entry.getTimestamp());
            jsonSession.addProperty("end_date", currentTimestamp);
            jsonSession.addProperty("time_spent", currentTimestamp - entry.getTimestamp());
            jsonSession.addProperty("progress", entry.getScore());
            // location data
            jsonSession.addProperty("cross_location", entry.getNote());
            jsonSession.add("sources", sources);
        }

        // summarize sources
        summarizeSources(jsonSession);

        // cross reading history locations
        jsonSession.addProperty("cross_location", entry.getNote());

        // cross_location is rewritten after summarizing in both branches, so the returned JSON
        // always carries the latest entry's note.
        return new Gson().toJson(jsonSession);
    }

    /**
     * time_spent is end minus start, so 250 and 400 give 150. The details' key, value and extra
     * become location, location_type and reader_id, the names findSource reads back.
     */
    public static JsonObject createSourceJson(@NonNull String sourceId,
                                              float sourceProgress,
                                              long sourceStartDate,
                                              long sourceEndDate,
                                              @NonNull StatsEntry.ReadingHistoryEntry details) {
        JsonObject source = new JsonObject();

        source.addProperty("source_id", sourceId);
        source.addProperty("start_date", sourceStartDate);
        source.addProperty("end_date", sourceEndDate);
        source.addProperty("time_spent", sourceEndDate - sourceStartDate);
        source.addProperty("progress", sourceProgress);
        // location data
        source.addProperty("location", details.key);
        source.addProperty("location_type", details.value);
        source.addProperty("reader_id", details.extra);

        return source;
    }

    // source1 == new source
    // source2 == old source
    public static void mergeSourceJson(JsonObject source1, JsonObject source2) {
        // important date
        source1.add("start_date", source2.get("start_date"));

        // maximum score
        source1.addProperty("progress", Math.max(source2.get("progress").getAsFloat(), source1.get("progress").getAsFloat()));

        // cumulative time spent
        source1.addProperty("time_spent", source2.get("time_spent").getAsLong() + source1.get("time_spent").getAsLong());
    }

    /**
     * Start_date becomes the earliest source start, end_date the latest end and progress the
     * highest, while time_spent is the sum of source times rather than end minus start. For
     * example, sources 100..200 (time 100) and 250..400 (time 150) give start 100, end 400 and
     * time_spent 250. The root must already hold start_date, end_date and progress. With an empty
     * array, time_spent becomes 0 and the other values stay as they were.
     */
    public static void summarizeSources(JsonObject issueJson) {
        // calculate time for the issue based on times for each title
        long timeSpent = 0;
        for (JsonElement source : issueJson.getAsJsonArray("sources")) {
            JsonObject sourceJson = source.getAsJsonObject();

            // the issue time is the interval between the very first title read
            // and the very last title read
            issueJson.addProperty("start_date", Math.min(issueJson.get("start_date").getAsLong(), sourceJson.get("start_date").getAsLong()));
            issueJson.addProperty("end_date", Math.max(issueJson.get("end_date").getAsLong(), sourceJson.get("end_date").getAsLong()));
            // maximum score
            issueJson.addProperty("progress", Math.max(issueJson.get("progress").getAsFloat(), sourceJson.get("progress").getAsFloat()));
            // get complete time spent
            timeSpent += sourceJson.get("time_spent").getAsLong();
        }

        issueJson.addProperty("time_spent", timeSpent);
    }

    // Returns the reading history entry of the source with the given id, or null if there is none
    @Nullable
    public static StatsEntry.ReadingHistoryEntry findSource(@NonNull String userData, @NonNull String sourceId) {

        // Parsing throws if the text is not valid JSON, and getAsJsonObject throws if the root is
        // not an object.
        JsonObject jsonObject = new JsonParser().parse(userData).getAsJsonObject();

        if (jsonObject != null) {
            JsonArray sources = jsonObject.getAsJsonArray("sources");

            if (sources != null) {
                for (JsonElement rawElement : sources) {
                    JsonObject source = rawElement.getAsJsonObject();

                    JsonElement rawId = source.get("source_id");

                    // Returns at the first source whose id matches; fields absent from that source
                    // stay at the new entry's defaults.
                    if (rawId != null && sourceId.equals(rawId.getAsString())) {
                        StatsEntry.ReadingHistoryEntry entry = new StatsEntry.ReadingHistoryEntry();

                        JsonElement rawLocation = source.get("location");
                        if (rawLocation != null) {
                            entry.key = rawLocation.getAsString();
                        }
                        JsonElement rawLocationType = source.get("location_type");
                        if (rawLocationType != null) {
                            entry.value = rawLocationType.getAsString();
                        }
                        JsonElement rawReaderId = source.get("reader_id");
                        if (rawReaderId != null) {
                            entry.extra = rawReaderId.getAsString();
                        }

                        return entry;
                    }
                }
            }
        }

        return null;
    }

    // Returns the cross location of the session, or null if there is none
    @Nullable
    public static String getCrossLocation(@NonNull String userData) {

        JsonObject jsonObject = new JsonParser().parse(userData).getAsJsonObject();

        if (jsonObject != null) {
            // Reads the root-level value that recordSession writes from the entry's note.
            JsonElement rawLocation = jsonObject.get("cross_location");
            if (rawLocation != null) {
                return rawLocation.getAsString();
            }
        }
        return null;
    }
}
