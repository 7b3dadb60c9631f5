package com.ralvavan.dp.reader.model.actions;

/**
 * Marker interface.
 */
public interface ActionMarker {
	
}
