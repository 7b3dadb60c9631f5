/*
 * Media action that also carries a call name; its script stays the inherited empty string unless
 * setScript is called.
 */
package com.ralvavan.dp.reader.model.actions.media;

public class ScriptCallAction extends MediaAction {

    private String callName;

    public ScriptCallAction(int actionId) {
        super(actionId);
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String tag) {
        this.callName = tag;
    }
}
