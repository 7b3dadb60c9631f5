/*
 * Root of the reader event hierarchy. Each event holds a type code, a creation time in seconds, a
 * location and the issue data current when it was built. Subclasses add keys to the map
 * getProperties returns, and toString prints that map.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderOptions;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.framework.utils.time.TimeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReaderEventImpl implements ReaderModel.ReaderItem {

    /**
     * Type code of this event
     */
    int type;

    /**
     * Creation time
     */
    long time;

    /**
     * Location of this event
     */
    Location location;

    /**
     * Model associated to this event
     */
    IssueData document;

    /**
     * Cotr.
     * @param type The event type
     * @param location The event location
     */
    ReaderEventImpl(int type, @NonNull Location location) {
        this.type = type;
        // Time and issue data are captured once, at creation, not when the event is later read.
        this.time = TimeUtils.nowSeconds();
        this.location = location;
        this.document = ReaderOptions.getInstance().getIssueData();

    }

    @Override
    public int getIndex() {
        return type;
    }

    @Nullable
    @Override
    public Location getLocation() {
        return location;
    }

    public Map<String, Object> getProperties() {
        // A new map is built on each call, so subclasses may add to it freely. Insertion order
        // puts type, time and cloc before any subclass keys.
        return new LinkedHashMap<String, Object>() {{
            put("type", EventBusServiceImpl.getEventName(type));
            put("time", TimeUtils.formatDateTime(time));
            put("cloc", location);
        }};
    }

    @Override
    public IssueData getModel() {
        return document;
    }

    @Override
    public String toString() {
        // Yields Event followed by the map, for example Event{type=..., time=..., cloc=...}.
        return "Event" + getProperties().toString();
    }
}
