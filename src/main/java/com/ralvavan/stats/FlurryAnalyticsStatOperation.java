/*
 * Sends a stats event through static calls on com.b.a.a_2, keeping one shared session keyed by
 * KeyedStatsEvent settings. trackStat opens or reopens that session when the settings change, then
 * passes a page name for page-type events, or a category with a label, action and optional
 * duration map for other templated events. onPrepare ends the current session and clears the
 * static settings, so the next trackStat opens a fresh one. Only a payload-and-settings
 * constructor exists.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.KeyedStatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class FlurryAnalyticsStatOperation extends StatsTask
{
    /**
     * Settings of the session in use; static, so shared by every instance, and null before the
     * first session and after onPrepare.
     */
    private static KeyedStatsEvent settings = null;
    
    public FlurryAnalyticsStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings,
            StatsEvent settings)
    {
        super(context, payload, statsOperationTypeForSettings, settings);
    }

    private void initSession(Context context, StatsEvent settings)
    {
        if (FlurryAnalyticsStatOperation.settings == null
                || FlurryAnalyticsStatOperation.settings.equals(settings) == false)
        {
            // End last session if one exists
            if (FlurryAnalyticsStatOperation.settings != null)
            {
                com.b.a.a_2.a(context);
            }
            // The cast throws ClassCastException for settings that are not a KeyedStatsEvent; the
            // key passed in the last call comes from these stored settings.
            FlurryAnalyticsStatOperation.settings = (KeyedStatsEvent)settings;
            com.b.a.a_2.a(false);
            com.b.a.a_2.d(true);
            com.b.a.a_2.b(true);
            com.b.a.a_2.c(true);
            com.b.a.a_2.a(2);
            com.b.a.a_2.a(context, FlurryAnalyticsStatOperation.settings.getKey());
        }
    }

    @Override
    public void onPrepare()
    {
        super.onPrepare();

        // End the current session and reset the settings
        com.b.a.a_2.a(context);
        // Clearing this forces initSession to open a new session on the next trackStat.
        FlurryAnalyticsStatOperation.settings = null;
    }

    @Override
    protected Boolean process(String data)
    {
        return trackStat(data);
    }

    protected Boolean trackStat(String urlToSend)
    {
        // Without settings there is no key for a session, so the event is dropped but still
        // reported as handled.
        if (event == null)
        {
            return true;
        }
        initSession(context, event);
        if (payload.getType() == StatsEventType.READ || payload.getType() == StatsEventType.SUBLAYOUT)
        {
            String page = payload.applyTemplate(event.getName());
            // A null page sends nothing.
            if (page != null)
            {
                com.b.a.a_2.a(page);
            }
        }
        else if (payload.getType() == StatsEventType.CONTENT_VIEW)
        {
            String page = payload.getPageKey();
            // Unlike the branch above, the page key is passed without a null check.
            com.b.a.a_2.a(page);
        }
        else if (TextUtils.isEmpty(payload.getTemplate()) == false)
        {

            // Double-brace initialisation creates an anonymous HashMap subclass inside this
            // instance, which is why the payload is reached through
            // FlurryAnalyticsStatOperation.this.
            HashMap<String, String> params = new HashMap<String, String>()
            {
                {
                    this.put("label", FlurryAnalyticsStatOperation.this.payload.getTemplate());
                    this.put("action", FlurryAnalyticsStatOperation.this.payload.getType().toString());
                }
            };

            if (payload.getData() != null && payload.getData().containsKey("dur"))
            {
                // The "dur" entry must be a Long or the cast throws ClassCastException; values
                // beyond int range wrap when narrowed, for example 4294967297L becomes 1.
                int value = ((Long) payload.getData().get("dur")).intValue();
                params.put("value", Integer.toString(value));
            }

            // The category prefers the static settings label and falls back to the payload item id
            // when that label is empty.
            String category = settings.getLabel();
            if (TextUtils.isEmpty(category))
            {
                category = payload.getItemId();
            }
            com.b.a.a_2.a(category, params);
        }
        return true;
    }
}
