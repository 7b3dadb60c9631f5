package com.ralvavan.dp.kioskkit.callback;

import android.app.Activity;

import java.util.Map;

/**
 * Everything needed to run an action from the given activity arrives in one call. path and
 * resource are two data paths, and customUrl only matters for actions that need it.
 */
public interface ActivityActionListener {
    /**
     * Callback containing data defining an action to be executed in an activity.
     * @param fromActivity Activity the action is executed from
     * @param action Action to be executed
     * @param path First data path associated with the action to execute
     * @param resource Second data path associated with the action to execute
     * @param customUrl Description of action to be performed if required by the action.
     * @param metadata Any additional metadata as a key / value couple.
     */
    void onActivityAction(Activity fromActivity, String action, String path, String resource, String customUrl, Map<String, Object> metadata);

    /**
     * Called just before the reader opens a downloaded (or cached) part of an issue.
     * @param fromActivity Activity the reader is opened from
     * @param issueId Id of the issue
     * @param sourceId Id of the part opened
     * @param zaveId Download id of the part
     * @param sourcePath Folder holding the part's files
     * @param readerExtras Extra params given to the reader.
     */
    void onReaderOpening(Activity fromActivity, String issueId, String sourceId, String zaveId, String sourcePath, Map<String, Object> readerExtras);

}
