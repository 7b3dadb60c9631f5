package com.ralvavan.dp.reader.engine;

/**
 * Interface for object that can receive reader events
 */
public interface ReaderEventListener {

    /**
     * Called when an item event occurs.
     *
     * @param eventId the event id
     * @param param   the event parameter
     */
    void onItemEvent(int eventId, Object param);

    /**
     * Same as onItemEvent, with two additional boolean flags.
     */
    void onItemEventFlags(int eventId, boolean param0, boolean param1, Object param2);
}
