/*
 * Forwards a stats event to a shared tagger of type g, deciding which calls to make on a fresh c
 * tag from the payload's event type. process hands each event to trackStat, which first makes sure
 * the static tagger matches the current SiteStat settings and then fills the tag branch by branch.
 * The tagger and its settings are static, so all instances share them, and a change of settings
 * replaces the tagger for every instance. shouldSend returns false for this task.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.a.c;
import com.a.g;
import com.ralvavan.dp.reader.model.stats.SiteStat;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.utils.StringUtils;

import java.util.HashMap;

/**
 * Xiti wrapper
 */
public class ATXitiStatOperation extends StatsTask
{
    /**
     * Settings the static tagger was built from; initTagger compares them with equals on every
     * trackStat, so the tagger is rebuilt only when they change.
     */
    private static SiteStat settings = null;
    /**
     * Shared by all instances; null until the first initTagger call.
     */
    private static g xitiTagger;

    @Override
    protected Boolean process(String data)
    {
        return trackStat(data);
    }

    public ATXitiStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings,
            StatsEvent settings)
    {
        super(context, payload, statsOperationTypeForSettings, settings);
    }

    public ATXitiStatOperation(Context context, int statsOperationTypeForSettings, HashMap<String, Object> settings)
    {
        super(context, statsOperationTypeForSettings, settings);
    }

    private void initTagger(Context context, StatsEvent settings)
    {
        // Rebuilds when there is no tagger, no stored settings, or settings not equal to the given
        // ones; the cast below throws ClassCastException for a StatsEvent that is not a SiteStat.
        if (xitiTagger == null || ATXitiStatOperation.settings == null || !ATXitiStatOperation.settings.equals(settings))
        {
            ATXitiStatOperation.settings = (SiteStat)settings;
            ATXitiStatOperation.xitiTagger = g.a(context, ATXitiStatOperation.settings.getSiteId(),
                    ATXitiStatOperation.settings.getDomain(), ATXitiStatOperation.settings.getLevel());
        }
    }

    protected Boolean trackStat(String urlToSend)
    {
        c tag = new c();
        // Must run before the branches below, because several of them read labels and the launch
        // URL from the static settings.
        initTagger(context, event);
        if (payload.getType() == StatsEventType.READ || payload.getType() == StatsEventType.SUBLAYOUT)
        {
            String page = payload.applyTemplate(event.getName());
            tag.f(page);
        }
        else if (payload.getType() == StatsEventType.CONTENT_VIEW)
        {
            tag.f(payload.getPageKey());
        }
        else if (payload.getType() == StatsEventType.KIOSKBUYCANCELED)
        {
        	tag.d(payload.getContentId());
        	tag.c(payload.getContentId());
        	tag.h("2");
        }
        else if (payload.getType() == StatsEventType.KIOSKBUYCOMPLETED)
        {
        	String transactionId = StringUtils.getStringNotNull(payload.getContentId());
        	String affiliation = StringUtils.getStringNotNull(payload.getPartner());
        	String shortName = StringUtils.getStringNotNull(payload.getLanguage());
        	String category = StringUtils.getStringNotNull(payload.getCategory());

        	tag.put("tp", "conf1");
        	tag.b("8");
        	tag.d(shortName);
        	tag.c(transactionId);
        	tag.g(affiliation);
        	tag.e(category);
        	tag.h("3");                
        }
        else if (payload.getType() == StatsEventType.KIOSKDOWNLOADISSUE)
        {
            // The label is the settings' download label joined to the user id with "::"; for
            // example, label "dl" and user id "42" give "dl::42".
            String label = settings.getDownloadLabel();
            tag.a("", label + "::" + payload.getUserId(), c.b_2.download);
        }
        else if (payload.getType() == StatsEventType.KIOSKREADISSUE)
        {
            String label = settings.getReadLabel();
            tag.a("", label + "::" + payload.getUserId(), c.b_2.action);
        }
        else if (payload.getType() == StatsEventType.KIOSKLAUNCHAPP)
        {
            // A non-empty launch URL from the settings takes precedence over the payload title.
            if (TextUtils.isEmpty(settings.getLaunchUrl()) == false)
            {
                tag.f(settings.getLaunchUrl());
            }
            else {
            	tag.f(payload.getTitle());
            }
        }
        else if (TextUtils.isEmpty(payload.getTemplate()) == false)
        {
            String category = settings.getLabel();
            if (TextUtils.isEmpty(category))
            {
                category = payload.getItemId();
            }
            String label = String.format("%s;%s;%s", category, payload.getType().toString(), payload.getTemplate());
            tag.a("", label, c.b_2.action);
        }
        // Runs for every type, including types that match no branch and leave the tag empty.
        tag.b();
        g.a();
        // Returns true whenever the calls above return normally; no failure is caught here.
        return true;
    }


	/**
	 * False for this task, while the web-based operations in this package return true.
	 */
	@Override
	public boolean shouldSend()
	{
		return false ;
	}
    
}
