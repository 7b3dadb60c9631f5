/*
 * Type-806 action with no fields beyond the base description.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionShowOverlayFullScreen extends AveActionDescription {

	public AveActionShowOverlayFullScreen() {
		super(806);
	}
}
