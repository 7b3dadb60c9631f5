package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Receives the actions triggered by a LayoutElement
 */
public interface AveActionListener {

	/**
	 * Called when the view triggers an action list
	 *
	 * @param layoutElement
	 * @param actionsList
	 */
	public void onActionsTriggered(View layoutElement,
			List<AveActionDescription> actionsList);

	/**
	 * Called when the view triggers an action
	 *
	 * @param layoutElement
	 * @param actionDescription
	 */
	public void onActionTriggered(View layoutElement,
								  AveActionDescription actionDescription);

}
