package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds session duration.
 */
public class SessionData
{
    private Timer timer;

    /**
     * Absolute timestamp (UTC) that indicates the moment when the session started.
     */
    private volatile long startTime;

    /**
     * The duration of the session in milliseconds (meaning that startTime + duration is the absolute timestamp of when this session expires).
     */
    private long duration;

    /**
     * Without a "session" object holding "duration", duration stays 0 and start() never schedules
     * an expiry.
     */
    public SessionData(String metadata)
    {
        parseMetadata(metadata);
    }

    private void parseMetadata(String metadata)
    {
        if (!TextUtils.isEmpty(metadata))
        {
            try
            {
                JSONObject rootJSON = new JSONObject(metadata);
                JSONObject sessionJSON = rootJSON.optJSONObject("session");
                if (sessionJSON != null)
                {
                    if (sessionJSON.has("duration"))
                        parseDuration(sessionJSON.getString("duration"));
                }
            }
            catch (JSONException e)
            {
                Log.e("SessionData", "Error while parsing metadata:", e);
            }
        }
    }

    private void parseDuration(String duration)
    {
        if (!TextUtils.isEmpty(duration))
        {
            // The duration is given in seconds and stored in milliseconds, e.g. "3600" becomes
            // 3,600,000. A non-numeric value throws NumberFormatException, which the JSONException
            // catch does not stop, so it leaves the constructor.
            this.duration = Long.valueOf(duration) * 1000;
        }
        else
            this.duration = 0;
    }

    /**
     * Starts the session by specifying the start time (UTC).
     * @param startTime the absolute timestamp when the session started.
     */
    public void start(long startTime, Context context)
    {
        this.startTime = startTime;
        scheduleExpiry(context);
    }

    /**
     * @return which is the start time (UTC) of the session.
     */
    public long getStartTime()
    {
        return startTime;
    }

    private void scheduleExpiry(final Context context)
    {
        // if the session is valid, schedule the expiry
        if (startTime > 0 && duration > 0)
        {
            // if the session has already expired
            if (System.currentTimeMillis() > startTime + duration)
            {
                // An already-passed expiry broadcasts at once, on the thread that called start().
                expire(context);
            }
            else
            {
                // schedule session expiry
                Date expiryDate = new Date(startTime + duration);
                // A repeated start() replaces any pending timer so only one expiry can fire.
                if (timer != null)
                    timer.cancel();
                final Timer expiryTimer = new Timer();
                timer = expiryTimer;
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the Timer's own background thread, not the caller's.
                        expire(context);
                        expiryTimer.cancel();
                    }
                }, expiryDate);
            }
        }
    }

    /**
     * Only stops the pending expiry; startTime keeps its value.
     */
    public void cancelExpiry()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void expire(Context context)
    {
        // After expiry getStartTime() returns 0. Listeners must register for
        // "ExpiredSessionAction" with LocalBroadcastManager.
        startTime = 0;
        Intent intent = new Intent("ExpiredSessionAction");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
