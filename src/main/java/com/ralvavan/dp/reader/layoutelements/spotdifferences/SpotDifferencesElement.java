package com.ralvavan.dp.reader.layoutelements.spotdifferences;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionCustom;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.ActionLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.TextElementDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Spot-the-difference element. Every action group is one difference, and each is notified at most
 * once. When all of them are found, the description's second actions run.
 */
public class SpotDifferencesElement extends SubLayoutElement
        implements ActionListLoadListener<Map<String, String>> {
    private int totalDifferenceCount;

    private int notifiedCount;

    private AveGenAction notifyAction;

    private List<String> openedIds;

    private TextElementDescription description2;

    public SpotDifferencesElement(Context context) {
        super(context);
    }

    @Override
    public void onStartShow() {
        super.onStartShow();

        // Retrieve the correct source object
        description2 = (TextElementDescription) description;

        // Count the number of differences
        totalDifferenceCount = getNumberOfDifferences();

        // Create an action to notify that the difference has been spotted
        notifyAction = new AveGenAction("notifySpotDifferences");
        notifyAction.setContentId(description2.getIdentifier());
        // This type name is matched in onActionsLoaded to count a found difference.
        notifyAction.setXml("<action typeId=\"notifySpotDifferences\" name=\"notifySpotDifferences\"></action>");
    }

    @Override
    public void onStartHide() {
        super.onStartHide();

        // Reset the notified count variable to zero
        notifiedCount = 0;
    }

    @Override
    public void onLoad() {
        super.onLoad();

        openedIds = new ArrayList<String>();

        // Runs in order: layout switch, then tap registration, then the initial count display.
        onShow();
        onHide();
        onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }

    private void onShow() {
        // Retrieve layout identifiers
        String firstLayoutId = description2.getIdentifier() + "-LAYOUT1";
        String secondLayoutId = description2.getIdentifier() + "-LAYOUT2";

        // Switch the layouts
        AveActionCustom action1 = new AveActionCustom();
        action1.setContentId(firstLayoutId);
        // Each layout gets a custom action named after the other layout.
        action1.setName(secondLayoutId);

        AveActionCustom action2 = new AveActionCustom();
        action2.setContentId(secondLayoutId);
        action2.setName(firstLayoutId);

        performAction(action1);
        performAction(action2);
    }

    private void onHide() {
        // Retrieve action targets
        List<ActionLayoutElement.ActionTarget> targets = description2.getTargets();
        Map<ActionLayoutElement.ActionTarget, List<ActionLayoutElement.ActionGroup>> targets2Actions = description2
                .getTargetActions();

        for (ActionLayoutElement.ActionTarget target : targets)
        {
            List<ActionLayoutElement.ActionGroup> actionGroups = targets2Actions.get(target);

            for (ActionLayoutElement.ActionGroup actionGroup : actionGroups)
            {
                AveActionSetTapActions tapAction = new AveActionSetTapActions();
                List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

                /**
                 * Set the image source of the main element and of the clone
                 */
                AveActionSetImageFileSource clearSource = new AveActionSetImageFileSource();
                AveActionSetImageFileSource cloneSource = new AveActionSetImageFileSource();

                String cloneId = actionGroup.getId() + "-CLONE";

                clearSource.setSource(description2.getFileSource());
                clearSource.setContentId(actionGroup.getId());

                cloneSource.setSource(description2.getFileSource());
                cloneSource.setContentId(cloneId);

                /**
                 * Add the actions of the action group
                 */
                actions.add(clearSource);
                actions.add(cloneSource);
                actions.addAll(actionGroup.getActions());
                // The notify action goes last, after the images are shown and the group's own
                // actions run. Its type name is the one matched in onActionsLoaded.
                actions.add(notifyAction);

                // Perform the action
                tapAction.setContentId(actionGroup.getId());
                // Each tap action fires once. reset() registers them again through
                // onHide.
                tapAction.setRepeatCount(1);
                tapAction.setActions(actions);
                performAction(tapAction);

                /**
                 * As there is a clone, the tap action must be performed on the clone
                 */
                tapAction.setContentId(cloneId);
                // The same tap action is registered on the clone, so tapping either view triggers
                // the group.
                performAction(tapAction);
            }
        }
    }

    /**
     * Shows the number still to find. With 5 differences and 2 notified, the text is "3".
     */
    private void onStart() {
        // Calculate the number of differences to find
        int differences = totalDifferenceCount - notifiedCount;

        // Setting the text
        AveGenAction setTextAction = new AveGenAction("setText");
        setTextAction.setName("setText");
        setTextAction.setContentId(description2.getText());
        // The remaining count is written into the text attribute of the action data.
        setTextAction.setXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + differences + "\"/></action>");

        performAction(setTextAction);
    }

    /**
     * Counts action groups, not targets. Two targets with 3 and 2 groups give 5 differences.
     */
    private int getNumberOfDifferences() {
        int number = 0;

        Map<ActionLayoutElement.ActionTarget, List<ActionLayoutElement.ActionGroup>> targets2Actions = description2
                .getTargetActions();
        Collection<List<ActionLayoutElement.ActionGroup>> actionGroupsSets = targets2Actions.values();

        for (List<ActionLayoutElement.ActionGroup> actionGroups : actionGroupsSets)
        {
            number += actionGroups.size();
        }

        return number;
    }

    @Override
    public void onViewAction(View view, final AveGenAction action) {
        if (view instanceof LayoutElement)
        {
            // Get the element id
            String id = ((LayoutElement) view).getLayoutElementDescription().getIdentifier();

            /**
             * The view may be a clone element. If it is the case, the identifier must be
             * retrieved.
             */
            int cloneSuffixIndex = id.lastIndexOf("-CLONE");

            // A tap on a clone counts as a tap on its main element, so "g1-CLONE" is reduced to
            // "g1". Otherwise each pair could be notified twice and the count would pass the
            // total.
            if (cloneSuffixIndex >= 0)
            {
                id = id.substring(0, cloneSuffixIndex);
            }

            // Checks that the action has not been already performed
            if (!openedIds.contains(id))
            {
                // Store the identifier
                openedIds.add(id);

                // Execute the action on the UI thread
                Runnable retrieveDataFlag = new Runnable() {
                    @Override
                    public void run() {
                        ActionExecutor retrieveActionExe = new ActionExecutor(action);

                        // Set the current view as action listener
                        retrieveActionExe.setActionListLoadListener(SpotDifferencesElement.this);
                        retrieveActionExe.execute();
                    }
                };

                // The id is stored before the runnable is posted, so a second tap that arrives
                // before the executor runs is already ignored.
                handler.post(retrieveDataFlag);
            }
        }
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<Map<String, String>> dataSource) {
        // Only notify and reset actions change state. Any other loaded action is ignored.
        if (action.getTypeName().equals("notifySpotDifferences"))
        {
            // Increase the number of notified targets
            notifiedCount++;

            // Call the on start method
            onStart();

            // If all the differences have been reported, execute the actions2
            if (notifiedCount == totalDifferenceCount)
            {
                // This uses an equality test, so the second actions run once, when the last
                // difference is notified.
                performActions(description2.getActions2());
            }
        }
        else if (action.getTypeName().equals("reset"))
        {
            performActions(description2.getPendingActions());
            // The pending actions run before the state is reset.
            reset();
        }
    }

    /**
     * Clears the image on every main element and clone, resets the progress, shows the full count
     * again and registers the tap actions again.
     */
    private void reset() {
        // Retrieve layout identifiers
        String firstLayoutId = description2.getIdentifier() + "-LAYOUT1";
        String secondLayoutId = description2.getIdentifier() + "-LAYOUT2";

        // Hide all the clones
        AveActionSetImageFileSource clearAction = new AveActionSetImageFileSource();

        // One clear action is retargeted for every element and clone.
        clearAction.setSource(new FileSource());

        // Retrieve group action targets
        Collection<List<ActionLayoutElement.ActionGroup>> targets2Actions = description2
                .getTargetActions().values();

        for (List<ActionLayoutElement.ActionGroup> groups : targets2Actions)
        {
            for (ActionLayoutElement.ActionGroup group : groups)
            {
                // Clone view identifier
                String cloneId = group.getId() + "-CLONE";

                // Hide the main element
                clearAction.setContentId(group.getId());
                performAction(clearAction);

                // Hide the clone element
                clearAction.setContentId(cloneId);
                performAction(clearAction);
            }
        }

        /**
         * Resets the state, performs the onStart() method (that displays the number of
         * differences to identify) and sets the tap actions again
         */
        openedIds.clear();
        notifiedCount = 0;
        onStart();
        // Needed because the earlier tap actions had a repeat count of 1.
        onHide();
    }
}
