/*
 * Type-819 action built by parseAction, with no fields of its own.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStopAnimation extends AveActionDescription {

	public AveActionStopAnimation() {
		super(819);
	}
}
