package com.ralvavan.dp.reader.model.actions.media;

public class MediaActionFactory {

    /**
     * This method is used to create a MediaAction object.
     *
     * @return the action, or null if the tag is unknown
     */
    public static MediaAction createAction(String actionTag) {
        MediaAction action = null;
        // A null tag throws NullPointerException. Matching is exact and case-sensitive, and any
        // other tag gives null.
        if (actionTag.equals("callAction")) {
            // callAction and readyToDisplay get no script here.
            action = new ScriptCallAction(0);
        } else if (actionTag.equals("readyToDisplay")) {
            action = new MediaAction(1);
        } else if (actionTag.equals("play")) {
            action = new MediaAction(2);
            action.setScript("mc.play();");
        } else if (actionTag.equals("pause")) {
            action = new MediaAction(3);
            action.setScript("mc.pause();");
        } else if (actionTag.equals("toggle")) {
            // Ids are fixed per tag. toggle is 5 and goTo is 4, so the branch order does not
            // follow the ids.
            action = new MediaAction(5);
            action.setScript("mc.playPause();");
        } else if (actionTag.equals("goTo")) {
            action = new GoToAction(4);
        }
        return action;
    }
}
