/*
 * Type-807 action with no fields beyond those of AveActionDescription.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToReflow extends AveActionDescription {

	public AveActionGoToReflow() {
		super(807);
	}
}
