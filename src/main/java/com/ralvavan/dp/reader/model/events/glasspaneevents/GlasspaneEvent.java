package com.ralvavan.dp.reader.model.events.glasspaneevents;

import com.ralvavan.dp.reader.model.events.BaseEvent;

/**
 * Base class for all glasspane events
 * 
 */
public class GlasspaneEvent extends BaseEvent {

    /**
     * Constructor
     */
    public GlasspaneEvent() {
    }
}
