/*
 * Holds a set of boolean trigger states from a ToggleStateDescription, behind a transparent
 * background. A "changeTriggerValue" action is parsed by TriggerValueParseTask, posted to the
 * handler. Each resulting map sets all states, one by index, or one by name, and a reported change
 * runs the description's getActions4 actions. When the description is locked, the states are saved
 * as a path string in LayoutElementIdStore under "triggers_value" in updateHiddenState and
 * restored in refreshVisibility. Otherwise they are reset.
 */
package com.ralvavan.dp.reader.layoutelements.trigger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.ToggleStateDescription;

import java.util.List;
import java.util.Map;

public class TriggerValueLayoutElement extends LayoutElement<ToggleStateDescription> implements ActionListLoadListener<Map<String, String>> {

    public TriggerValueLayoutElement(Context context) {
        super(context);
    }

    @Override
    public void onStartShow() {
        this.setBackgroundColor(Color.TRANSPARENT);
        // There is nothing to load, so the element reports Loaded at once.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // With no event listener the element handles no touch gestures.
        return null;
    }

    public void handleAction(final AveGenAction action) {
        if (action.getTypeName().equals("changeTriggerValue")) {
            final Runnable onInteractionRunnable = new Runnable() {
                @Override
                public void run() {
                    TriggerValueParseTask triggerLearnBubleParseTask = new TriggerValueParseTask(action);
                    triggerLearnBubleParseTask.setListener(TriggerValueLayoutElement.this);
                    triggerLearnBubleParseTask.execute();
                }
            };
            handler.post(onInteractionRunnable);
        }
    }

    @Override
    public void onViewAction(View view, AveGenAction action) {
        handleAction(action);
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<Map<String, String>> list) {
        // Each map is handled on its own, and maps without typeId are skipped. An unknown typeId
        // leaves changed false.
        for (Map<String, String> map : list) {
            ToggleStateDescription description = this.getLayoutElementDescription();

            String id = map.get("typeId");

            if (id == null) {
                continue;
            }

            boolean changed = false;

            if (id.equals("local.identifyTriggerAll")) {
                changed = description.setAllStates(Constants.parseBoolean(map.get("value")));
            } else if (id.equals("local.identifyTriggerWithIndex")) {
                // The index and value strings are turned into values with Constants.parseInt and
                // Constants.parseBoolean.
                changed = description.setStateAt(Constants.parseInt(map.get("index")), Constants.parseBoolean(map.get("value")));
            } else if (id.equals("local.identifyTriggerWithName")) {
                changed = description.setState(map.get("name"), Constants.parseBoolean(map.get("value")));
            }

            // performActions runs once for each map whose setter returned true, so one list can
            // fire the actions several times.
            if (changed) {
                this.performActions(description.getActions4());
            }

        }
    }

    @Override
    protected void refreshVisibility() {
        super.refreshVisibility();
        // An unlocked element resets its states on every visibility refresh. A locked one reloads
        // them from the store, with "" as the default when nothing is saved.
        if (!this.description.isLocked()) {
            this.description.resetStates();
        } else {
            this.description.setStatesFromPath(LayoutElementIdStore.getInstance().getLayoutElementValue(this.description.getIdentifier(), "triggers_value", ""));
        }
    }

    @Override
    protected boolean updateHiddenState() {
        boolean hidden = false;
        if (this.description.isLocked()) {
            // The states are saved before the superclass recomputes the hidden state.
            LayoutElementIdStore.getInstance().putLayoutElementValue(this.description.getIdentifier(), "triggers_value", this.description.getStatesPath());
        }
        hidden = super.updateHiddenState();
        return hidden;
    }
}
