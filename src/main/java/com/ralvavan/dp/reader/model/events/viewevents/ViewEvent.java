package com.ralvavan.dp.reader.model.events.viewevents;

import com.ralvavan.dp.reader.model.events.BaseEvent;

/**
 * Base class for all view events
 * 
 */
public class ViewEvent extends BaseEvent {

	/**
	 * Common parent for view events. It adds no state of its own.
	 */
	public ViewEvent() {
	}
}
