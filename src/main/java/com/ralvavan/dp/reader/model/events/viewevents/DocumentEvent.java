/*
 * View event carrying the AVEDocument it concerns, stored at construction.
 */
package com.ralvavan.dp.reader.model.events.viewevents;

import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Document event
 * 
 */
public class DocumentEvent extends ViewEvent {

	public DocumentEvent(AVEDocument document) {
		this.document = document;
	}

	private AVEDocument document;
}
