/*
 * Type -26 action holding a list of actions and a repeat count that starts at 0.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

public class AveActionSetTapActions extends AveActionDescription {

	private List<AveActionDescription> actions;
	private int repeatCount;

	public AveActionSetTapActions() {
		super(-26);
	}
	
	/**
	 * When no list has been set, each call returns a new empty list, so additions to it are not
	 * kept. A list that has been set is returned by reference.
	 */
	public List<AveActionDescription> getActions() {
		if (actions == null) {
			return new ArrayList<>();
		}
		return actions;
	}
	
	public int getRepeatCount() {
		return repeatCount;
	}
	
	public void setActions(List<AveActionDescription> actions) {
		this.actions = actions;
	}
	
	public void setRepeatCount(int value) {
		this.repeatCount = value;
	}

	@Override
	public String toString() {
		return "AveActionSetTapActions got " + (actions == null ? "0" : Integer.toString(actions.size())) + " actions to execute "
				+ repeatCount + " times.";
	}

}
