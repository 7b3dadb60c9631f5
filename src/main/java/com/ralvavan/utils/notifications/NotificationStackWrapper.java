package com.ralvavan.utils.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks notifications: the messages posted under one notification id are shown together in one
 * notification (one line each, the latest first), until the user clears it.
 */
public class NotificationStackWrapper {

    private static final String PREFS_NAME = "NotificationStackWrapper";

    private static String key(int notificationId) {
        return "stack_" + notificationId;
    }

    private static boolean isDisplayed(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the messages of the notification of that id still on display (empty when the user
     * has cleared it)
     */
    public static List<String> loadDisplayedNotifications(Context context, int notificationId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<String> stack = new ArrayList<String>();
        if (!isDisplayed(context, notificationId)) {
            preferences.edit().remove(key(notificationId)).apply();
            return stack;
        }
        try {
            JSONArray array = new JSONArray(preferences.getString(key(notificationId), "[]"));
            for (int i = 0; i < array.length(); i++) {
                stack.add(array.getString(i));
            }
        } catch (JSONException e) {
            stack.clear();
        }
        return stack;
    }

    /**
     * Adds "date message" to the stack of the id and shows the stack in the notification of that
     * id, built on the given builder.
     *
     * @param color the accent colour, or -1 for none
     * @param title the title shown when the notification is expanded
     * @param appTitle the summary line
     * @param resultIntent the activity opened by a tap
     * @param deleteIntent sent when the user clears the notification, or null
     */
    public static void postStackedNotification(Context context, int notificationId, NotificationCompat.Builder builder,
                                               int largeIcon, int smallIcon, int color, String title, String date,
                                               String message, String appTitle, Intent resultIntent, PendingIntent deleteIntent) {
        List<String> stack = loadDisplayedNotifications(context, notificationId);
        stack.add(0, date + message);
        JSONArray array = new JSONArray();
        for (String line : stack) {
            array.put(line);
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key(notificationId), array.toString()).apply();

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(appTitle);
        for (String line : stack) {
            style.addLine(line);
        }
        builder.setStyle(style);
        builder.setSmallIcon(smallIcon);
        if (largeIcon > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        if (color != -1) {
            builder.setColor(color);
        }
        builder.setContentText(message);
        builder.setNumber(stack.size());
        builder.setAutoCancel(true);
        if (resultIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "stack_" + notificationId;
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, appTitle != null ? appTitle : channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder.setChannelId(channelId);
        }
        manager.notify(notificationId, builder.build());
    }
}
