/*
 * Wraps one AveActionDescription as an event; unlike the view events, it extends nothing.
 */
package com.ralvavan.dp.reader.model.events.viewevents;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Action done on view event
 * 
 */
public class ActionDescriptionEvent {
	public ActionDescriptionEvent(AveActionDescription actionDescription) {
		this.actionDescription = actionDescription;
	}

	private AveActionDescription actionDescription;
}
