/*
 * Base media action that pairs a numeric id with a script string; the script starts empty and
 * setScript replaces it, while subclasses may compute getScript instead.
 */
package com.ralvavan.dp.reader.model.actions.media;

public class MediaAction {
    protected int actionId = -1;
    protected String script = "";

    public MediaAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
