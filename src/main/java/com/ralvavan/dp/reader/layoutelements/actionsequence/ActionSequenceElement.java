package com.ralvavan.dp.reader.layoutelements.actionsequence;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.ActionLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LinkLayoutElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Steps through the element's targets one at a time. Each target is done once every one of its
 * action groups has sent a notifyHAS, and getActions2 runs after the last target.
 */
public class ActionSequenceElement extends SubLayoutElement implements ActionListLoadListener<Map<String, String>> {

	// Description of this layout element.
	private LinkLayoutElement element;

	// Current ActionTarget item.
	private ActionLayoutElement.ActionTarget currentItem;

	// The number of "notifyHAS" notifications received for the current
	// item.
	private int notifiedCount;

	public ActionSequenceElement(Context context) {
		super(context);
	}

	@Override
	public void onStartShow() {
		super.onStartShow();

		// Every other method reads element, so this cast has to have run first.
		element = (LinkLayoutElement) description;
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// Only the first load starts the sequence; later loads keep progress. With no targets
		// nothing starts and currentItem stays null.
		if (currentItem == null) {
			if (element.getTargets().size() > 0) {

				currentItem = element.getTargets().get(0);

				// onStart resets notifiedCount, so onShow then shows "0 / n" for the new item.
				onStart();
				onShow();
				onHide();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// reset does nothing when currentItem is null, so it must run before clearing it. The
		// null lets the next onLoad restart.
		reset();
		currentItem = null;
	}

	public void onShow() {

		// Set the progress text action.
		AveGenAction actionSetText = new AveGenAction("setText");
		actionSetText.setName("setText");
		// The text reads notified / total, e.g. "1 / 3" after one of three groups. currentItem
		// must have an entry in getTargetActions.
		String typeDescription = "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + notifiedCount + " / " + element.getTargetActions().get(currentItem).size() + "\"/></action>";
		actionSetText.setXml(typeDescription);
		actionSetText.setContentId(element.getTarget());

		performAction(actionSetText);
	}

	public void onHide() {

		// Set the current item text action.
		AveGenAction actionSetText = new AveGenAction("setText");
		actionSetText.setName("setText");
		String typeDescription = "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + currentItem.toString() + "\"/></action>";
		actionSetText.setXml(typeDescription);
		actionSetText.setContentId(element.getUrl());

		performAction(actionSetText);

		// Set image file source action.
		AveActionSetImageFileSource actionSetImageFileSource = new AveActionSetImageFileSource();
		actionSetImageFileSource.setSource(currentItem.getFileSource());
		actionSetImageFileSource.setContentId(element.getText());

		performAction(actionSetImageFileSource);
	}

	void onStart() {

		// Init the notification count.
		notifiedCount = 0;
		// Get the actions associated with the items.
		Map<ActionLayoutElement.ActionTarget, List<ActionLayoutElement.ActionGroup>> targetActions = element.getTargetActions();

		// Every target's groups get a tap action set, but only the current item's groups receive
		// actions.
		for (ActionLayoutElement.ActionTarget target : element.getTargets()) {

			// Whether this target is the current item.
			final boolean standardAction = target.equals(currentItem);

			// Define the notification action.
			AveGenAction actionInfo = new AveGenAction("notifyHAS");
			actionInfo.setContentId(element.getIdentifier());
			actionInfo.setXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\"></action>");

			// Define the tap action for each contentId.
			for (ActionLayoutElement.ActionGroup eventTarget : targetActions.get(target)) {

				// Update the associated source image.
				AveActionSetImageFileSource fileSourceAction = new AveActionSetImageFileSource();
				fileSourceAction.setSource(element.getFileSource());
				fileSourceAction.setContentId(eventTarget.getId());

				List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

				// Add an action set taps actions.
				AveActionSetTapActions tapAction = new AveActionSetTapActions();
				tapAction.setRepeatCount(1);
				tapAction.setContentId(eventTarget.getId());
				tapAction.setActions(actions);

				// Define the actions to execute.
				if (standardAction)
				{
					// notifyHAS comes first in the list; it is what onActionsLoaded counts toward
					// finishing the item.
					actions.add(actionInfo);
					actions.addAll(eventTarget.getActions());
					actions.addAll(currentItem.getActions());
					actions.add(fileSourceAction);
				}

				// Set the tap actions.
				performAction(tapAction);
			}
		}

	}

	@Override
	public void onActionsLoaded(AveGenAction action, List<Map<String, String>> list) {
		// Check the completion of an action list.
		if (action.getTypeName().equals("notifyHAS")) {

			// Increment the notification count.
			notifiedCount = notifiedCount + 1;

			// Check the end of the item execution.
			if (notifiedCount == element.getTargetActions().get(currentItem).size()) {
				// Change the selected item.
				int indexSelectedItem = element.getTargets().indexOf(currentItem) + 1;
				// After the last target, currentItem stays on it and is not rewound.
				if (indexSelectedItem >= element.getTargets().size()) {
					performActions(element.getActions2());
				} else {
					// onStart rebuilds the tap actions for the new item and resets the count.
					currentItem = element.getTargets().get(indexSelectedItem);

					onStart();
					onShow();
					onHide();
				}
			} else {
				onShow();
			}
		} else if (action.getTypeName().equals("reset")) {

			// Apply the cancel actions.
			performActions(element.getPendingActions());

			// Clears the images, rewinds to the first target, then redraws both texts.
			reset();
			onHide();
			onShow();
		}
	}

	/**
	 * Does nothing when no item is active. Otherwise it clears the image of the groups of all
	 * targets and restarts at target 0.
	 */
	private void reset() {
		if (currentItem != null) {
			// Clear the image of every action group.
			AveActionSetImageFileSource actionLogin = new AveActionSetImageFileSource();
			// An empty FileSource blanks each group's image.
			actionLogin.setSource(new FileSource());
			for (List<ActionLayoutElement.ActionGroup> eventTarget1 : element.getTargetActions().values()) {
				for (ActionLayoutElement.ActionGroup eventTarget : eventTarget1) {
					actionLogin.setContentId(eventTarget.getId());
					performAction(actionLogin);
				}
			}

			// Change the selected item.
			currentItem = element.getTargets().get(0);

			onStart();
		}
	}

	@Override
	public void onViewAction(View view, final AveGenAction action) {
		// Execute the action through the handler.
		Runnable runnableAction = new Runnable() {

			@Override
			public void run() {
				ActionExecutor actionExecutor = new ActionExecutor(action);
				actionExecutor.setCompletionListener(ActionSequenceElement.this);
				actionExecutor.execute();
			}
		};
		
		// Runs the action later on the handler; completion comes back through onActionsLoaded.
		handler.post(runnableAction);
	}
}
