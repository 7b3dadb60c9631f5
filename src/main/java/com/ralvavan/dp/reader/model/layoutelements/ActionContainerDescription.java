/*
 * Holds an ordered, growing list of action descriptions for a layout element; addActions appends
 * each batch, and getActions5 returns the live list rather than a copy.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class ActionContainerDescription extends LayoutElementDescription {
	private List<AveActionDescription> actions6 = new ArrayList<>();
	
	public List<AveActionDescription> getActions5() {
		return this.actions6;
	}

	public void addActions(List<AveActionDescription> actions) {
		this.actions6.addAll(actions);
	}
}
