/*
 * Builds the TaskInfo that describes the notifications for an issue's download. It covers the
 * color, icons, progress text and the success, cancel and failure texts. Subclasses supply the
 * progress and completion intents, and any intent returned gets push extras with the issue id. The
 * issue's cover images are requested at 512 by 512 from the image cache, but nothing from that
 * request is used here.
 */
package com.ralvavan.storekit.util.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoFactory;
import com.ralvavan.tasks.TaskInfo;

import es.rba.historianationalgeographic.android.R;

public abstract class NotificationTaskInfoFactory extends TaskInfoFactory
{
    @Override
    public TaskInfo createTaskInfo(@NonNull IssueKiosk issue, @NonNull Context context)
    {
        TaskInfo taskInfo = new TaskInfo();

        // Set default color, icons, ...
        int tabBarIconId = R.drawable.ic_notification;
        int appIconId = R.drawable.ic_notification_small;
        int notificationColorId = R.color.app_solid_primary_color;

        // Set color
        taskInfo.setColor(ContextCompat.getColor(context, notificationColorId));

        // Set images
        ImageUrlCache.getInstance(context).builder()
                .setKeys(issue.getCoverIds())
                .setSize(new Point(512, 512))
                .load();

        // Only the notification icon and the small app icon are set; the other image slots stay
        // null.
        taskInfo.setImages(tabBarIconId, null, null, appIconId);


        Intent progressIntent = createProgressIntent(issue, context);
        if (progressIntent != null)
        {
            Intent intent = progressIntent;
            // Marks the intent as coming from a push and carries the issue id; a null intent is
            // passed on as is.
            intent.putExtra("PUSH_INTENT_KEY", true);
            intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }

        taskInfo.setProgressing(context.getString(R.string.notif_persistent_title), issue.getName(), progressIntent);


        Intent completionIntent = createCompletionIntent(issue, context);
        if (completionIntent != null)
        {
            Intent intent = completionIntent;
            intent.putExtra("PUSH_INTENT_KEY", true);
            intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }
        // The same completion intent is used for the success, cancel and failure notifications.
        taskInfo.setSuccess(issue.getName(), context.getString(R.string.notif_success_txt), completionIntent, null, issue.getName(), context.getString(R.string.afsmt_app_name));

        taskInfo.setCancel(issue.getName(), context.getString(R.string.notif_cancelled_txt), completionIntent);
        taskInfo.setException(issue.getName(), context.getString(R.string.notif_failed_txt), completionIntent);

        return taskInfo;
    }

    /**
     * May return null, in which case the progress notification gets no intent.
     */
    public abstract Intent createProgressIntent(@NonNull IssueKiosk issue, @NonNull Context context);

    public abstract Intent createCompletionIntent(@NonNull IssueKiosk issue, @NonNull Context context);
}
