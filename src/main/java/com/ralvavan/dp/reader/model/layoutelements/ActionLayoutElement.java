/*
 * Extends PageListDescription with the actions of a layout element: a flat action list, a list of
 * pending actions, a list of targets without duplicates, and a map from each target to its action
 * groups. Targets compare by name, so two ActionTarget objects built with the same name share one
 * map entry and one slot in the target list. The getters hand out the live collections, so callers
 * that change them change the element.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionLayoutElement extends PageListDescription {

    /**
     * Keyed by ActionTarget, whose equals and hashCode use only its name.
     */
    private Map<ActionTarget, List<ActionGroup>> actionTargets = new HashMap<ActionTarget, List<ActionGroup>>();

    private List<ActionTarget> targets = new ArrayList<ActionLayoutElement.ActionTarget>();

    private List<AveActionDescription> actions3 = new ArrayList<AveActionDescription>();

    private List<AveActionDescription> pendingActions = new ArrayList<AveActionDescription>();

    private FileSource fileSource;

    public List<AveActionDescription> getActions2() {

        return actions3;
    }

    public void addActions(List<AveActionDescription> actions) {

        actions3.addAll(actions);
    }

    /**
     * The first list given for a target is stored as it is, not copied. Later calls for an equal
     * target append to that same list, so the caller's first list grows too. Example: adding [g1]
     * and then [g2] for target "tap" leaves that first list as [g1, g2].
     */
    public void addTargetActions(ActionTarget target, List<ActionGroup> actions) {

        if (actionTargets.get(target) == null) {
            actionTargets.put(target, actions);
        } else {
            actionTargets.get(target).addAll(actions);
        }
    }

    public Map<ActionTarget, List<ActionGroup>> getTargetActions() {

        return actionTargets;
    }

    /**
     * Skips a target whose name equals one already listed, so the list keeps first-seen order
     * without duplicates.
     */
    public void addTarget(ActionTarget type) {

        if (!targets.contains(type)) {
            targets.add(type);
        }
    }

    public List<ActionTarget> getTargets() {

        return targets;
    }

    public List<AveActionDescription> getPendingActions() {

        return pendingActions;
    }

    /**
     * Replaces the list reference rather than copying its elements.
     */
    public void setPendingActions(List<AveActionDescription> pendingActions) {

        this.pendingActions = pendingActions;
    }

    public FileSource getFileSource() {
        return fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    public static class ActionTarget {
        String name;
        List<AveActionDescription> actions;
        FileSource fileSource;

        /**
         * Starts each target with an empty action list and its own new FileSource.
         */
        public ActionTarget(String name) {

            this.name = name;
            actions = new ArrayList<AveActionDescription>();
            fileSource = new FileSource();
        }

        public FileSource getFileSource() {
            return fileSource;
        }

        public void setFileSource(FileSource fileSource) {
            this.fileSource = fileSource;
        }

        public List<AveActionDescription> getActions() {

            return actions;
        }

        public void addActions(List<AveActionDescription> actions) {

            this.actions.addAll(actions);
        }

        @Override
        public boolean equals(Object v) {
            boolean retVal = false;

            if (this == v) {
                retVal = true;
            } else if (v instanceof ActionTarget) {
                ActionTarget ptr = (ActionTarget) v;
                // Targets are equal when their names are equal; hashCode below follows the same
                // rule and gives 0 for a null name.
                retVal = this.name.equals(ptr.name);
            }

            return retVal;
        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public static class ActionGroup {
        String id;
        List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

        public void setId(String id) {
            this.id = id;
        }

        public void addActions(List<AveActionDescription> actions) {

            this.actions.addAll(actions);
        }

        public String getId() {
            return id;
        }

        public List<AveActionDescription> getActions() {

            return actions;
        }

        @Override
        public boolean equals(Object v) {
            if (this == v)
                return true;

            if (!(v instanceof ActionGroup)) {
                return false;
            }
            // Groups are equal when their ids are equal; the actions they hold play no part.
            return ((ActionGroup) v).id.equals(this.id);
        }
    }
}
