package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Factory class for creating a TaskInfo object.
 */
public abstract class TaskInfoFactory {

    /**
     * Returns a TaskInfo object configured for the given issue.
     */
    public abstract TaskInfo createTaskInfo(IssueKiosk issue, Context context);
}
