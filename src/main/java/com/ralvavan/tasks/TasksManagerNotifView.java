package com.ralvavan.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import java.util.Map;

/**
 * Shows the tasks of the {@link TasksManagerProxy} in the notification bar: one notification per
 * chain, with its progress and a cancel action while it runs (the action opens
 * {@link CancelTaskActivity}), then its outcome. The texts, images and intents come from the
 * {@link TaskInfo} in the task's tag map; what it leaves out comes from this view's defaults.
 */
public class TasksManagerNotifView
{
    static final String CHANNEL_ID = "tasks";

    private final Context _context;

    private final int _icon;

    private final String _title;

    private final String _notifTitle;

    private final Intent _intent;

    // The tasks hold their listeners weakly: these fields keep them alive.
    private final GenericEvent<GlobalProgress> _progressListener = new GenericEvent<GlobalProgress>()
    {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args)
        {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            int percent = computeProgress(task, args.getValue());
            if (percent != -1)
            {
                showProgress(task.head(), percent);
            }
        }
    };

    private final SimpleEvent _completeListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> head = ((Task<?, ?, ?>) sender).head();
            TaskInfo info = getTaskInfo(head);
            showEnd(head, info.getSuccessTitle(), info.getSuccessText(), info.getSuccessIntent());
        }
    };

    private final SimpleEvent _cancelListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> head = ((Task<?, ?, ?>) sender).head();
            TaskInfo info = getTaskInfo(head);
            showEnd(head, info.getCancelTitle(), info.getCancelText(), info.getCancelIntent());
        }
    };

    private final GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>()
    {
        @Override
        public void performed(Object sender, EventArgs<Exception> args)
        {
            Task<?, ?, ?> head = ((Task<?, ?, ?>) sender).head();
            TaskInfo info = getTaskInfo(head);
            boolean retry = !(args.getValue() instanceof com.ralvavan.exceptions.NoSpaceAvailableException);
            showEnd(head, info.getExceptionTitle(retry), info.getExceptionText(retry), info.getExceptionIntent());
        }
    };

    /**
     * @param context : the context.
     * @param icon : the default icon of the notifications.
     * @param title : the name of the notification channel, and the default title of a finished task.
     * @param notifTitle : the default title of a running task.
     * @param intent : the default intent opened on a tap, may be null.
     */
    public TasksManagerNotifView(Context context, int icon, String title, String notifTitle, Intent intent)
    {
        _context = context.getApplicationContext();
        _icon = icon;
        _title = title;
        _notifTitle = notifTitle;
        _intent = intent;
    }

    /**
     * Follows a chain posted to the tasks manager.
     */
    void bind(Task<?, ?, ?> head)
    {
        head.addWeakGlobalProgressListener(_progressListener);
        head.addWeakAllTasksCompleteListener(_completeListener);
        head.addWeakCancelListener(_cancelListener);
        head.addWeakExceptionListener(_exceptionListener);
        showProgress(head, 0);
    }

    /**
     * Stops following a chain that has ended.
     */
    void unbind(Task<?, ?, ?> head)
    {
        head.removeWeakGlobalProgressListener(_progressListener);
        head.removeWeakAllTasksCompleteListener(_completeListener);
        head.removeWeakCancelListener(_cancelListener);
        head.removeWeakExceptionListener(_exceptionListener);
    }

    /**
     * Percent of the whole chain: the weighted progress of the running task added to the weights
     * of the finished ones, on the scale of the global progress; -1 for a cancelled task or a
     * progress that is not a {@link SimpleProgress}.
     */
    private int computeProgress(Task<?, ?, ?> task, GlobalProgress p)
    {
        if (!task.isCancelled() && p.getProgress() instanceof SimpleProgress)
        {
            return (int) Math.min(100.0, ((SimpleProgress) p.getProgress()).getProgress() * task.getProgressWeight() / p.size()
                    + (p.getGlobalProgress() * (100 / p.size())) + 0.5);
        }
        return -1;
    }

    private TaskInfo getTaskInfo(Task<?, ?, ?> head)
    {
        Object tag = head.getTag();
        if (tag instanceof Map)
        {
            Object info = ((Map<?, ?>) tag).get(TaskInfo.class.getName());
            if (info instanceof TaskInfo)
            {
                return (TaskInfo) info;
            }
        }
        return new TaskInfo();
    }

    private int notificationId(Task<?, ?, ?> head)
    {
        return head.getId().intValue();
    }

    private NotificationCompat.Builder builder(TaskInfo info)
    {
        NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, _title, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_ID);
        builder.setSmallIcon(info.getSmallIcon() > 0 ? info.getSmallIcon() : info.getIcon() > 0 ? info.getIcon() : _icon);
        if (info.getLargeIcon() != null)
        {
            builder.setLargeIcon(info.getLargeIcon());
        }
        if (info.hasColor())
        {
            builder.setColor(info.getColor());
        }
        return builder;
    }

    private PendingIntent pending(Intent intent, int requestCode)
    {
        Intent target = intent != null ? intent : _intent;
        if (target == null)
        {
            return null;
        }
        return PendingIntent.getActivity(_context, requestCode, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void showProgress(Task<?, ?, ?> head, int percent)
    {
        TaskInfo info = getTaskInfo(head);
        int id = notificationId(head);

        Intent cancel = new Intent(_context, CancelTaskActivity.class);
        cancel.putExtra("TASK_ID", head.getId().longValue());
        cancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent cancelIntent = PendingIntent.getActivity(_context, id, cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = builder(info)
                .setContentTitle(info.getProgressTitle() != null ? info.getProgressTitle() : _notifTitle)
                .setContentText(info.getProgressText())
                .setProgress(100, percent, head.isIndeterminateProgress())
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pending(info.getProgressIntent(), id))
                .addAction(0, _context.getString(android.R.string.cancel), cancelIntent);
        notify(id, builder);
    }

    private void showEnd(Task<?, ?, ?> head, String title, String text, Intent intent)
    {
        TaskInfo info = getTaskInfo(head);
        int id = notificationId(head);
        if ("".equals(title) && TextUtils.isEmpty(text))
        {
            // An end given neither title nor text (a push's download: the push has its own
            // notification) leaves none.
            ((NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            return;
        }
        NotificationCompat.Builder builder = builder(info)
                .setContentTitle(title != null ? title : _title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending(intent, id));
        if (info.getSuccessPicture() != null && intent == info.getSuccessIntent())
        {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(info.getSuccessPicture())
                    .setBigContentTitle(info.getSuccessBigTitle()).setSummaryText(info.getSuccessSummary()));
        }
        notify(id, builder);
    }

    private void notify(int id, NotificationCompat.Builder builder)
    {
        NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
