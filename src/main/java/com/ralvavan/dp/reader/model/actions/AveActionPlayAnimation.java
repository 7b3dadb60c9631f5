/*
 * Type-818 action built by parseAction, with no fields of its own.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionPlayAnimation extends AveActionDescription {

	public AveActionPlayAnimation() {
		super(818);
	}
}
