/*
 * A web stats operation that asks XitiTagger for the URL to request. getUrl either reuses a URL
 * saved in a stored map or, for a live payload, configures the object from XitiTagger.a() with
 * three-part settings and builds a page or action URL by event type. The result is kept in tagUrl,
 * which buildStatsMap saves under "xitiUrl" for later rebuilding.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.ThreePartStatsEvent;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.backelite.stats.xiti.XitiTagger;

import java.util.HashMap;

/**
 * Xiti wrapper
 */
public class XitiStatOperation extends WebStatOperation
{
	/**
	 * Static, so shared by all instances; the set-up call on XitiTagger is repeated only when
	 * settings that are not equal arrive.
	 */
	private static ThreePartStatsEvent settings;
	/**
	 * Set only on the payload path of getUrl; otherwise it stays null and is saved as a null
	 * "xitiUrl".
	 */
	private String tagUrl;

	private void initTagger(Context context, StatsEvent settings)
	{
		if (XitiStatOperation.settings == null || XitiStatOperation.settings.equals(settings) == false)
		{
			XitiStatOperation.settings = (ThreePartStatsEvent) settings;
			// Null settings are stored but skip the set-up call, so the next non-null settings
			// trigger it.
			if (XitiStatOperation.settings != null)
			{
				XitiTagger.a().a(context, XitiStatOperation.settings.getFirst(), XitiStatOperation.settings.getSecond(), XitiStatOperation.settings.getThird(), false);
			}
		}
	}

	public XitiStatOperation(Context context, int statsOperationTypeForSettings, HashMap<String, Object> settings)
	{
		super(context, statsOperationTypeForSettings, settings);
	}

	public XitiStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings, StatsEvent settings)
	{
		super(context, payload, statsOperationTypeForSettings, settings);
	}

	@Override
	protected void configureRequest(HTTPRequest request)
	{
	}

	@Override
	protected String getUrl()
	{
		String url = "";
		if (params != null)
		{
			// A map without "xitiUrl" gives an empty URL.
			if (params.containsKey("xitiUrl"))
			{
				url = (String) params.get("xitiUrl");
			}
		}
		else
		{
			initTagger(context, event);
			if (payload.getType() == StatsEventType.READ || payload.getType() == StatsEventType.SUBLAYOUT)
			{
				url = XitiTagger.a().a(payload.applyTemplate(event.getName()));
			}
			else if (payload.getType() == StatsEventType.CONTENT_VIEW)
			{
				url = XitiTagger.a().a(payload.getPageKey());
			}
			else if (TextUtils.isEmpty(payload.getTemplate()) == false)
			{
				// For example, label "shop", a type printing "Y" and template "p" give "shop;Y;p";
				// an empty label falls back to the item id.
				String category = settings.getLabel();
				if (TextUtils.isEmpty(category))
				{
					category = payload.getItemId();
				}
				String label = String.format("%s;%s;%s", category, payload.getType().toString(), payload.getTemplate());
				url = XitiTagger.a().a(XitiTagger.a_2.ACTION, label);
			}
			// Saved so buildStatsMap can persist it; a type matching no branch saves an empty
			// string.
			this.tagUrl = url;
		}
		return url;
	}

	@Override
	public HashMap<String, Object> buildStatsMap()
	{
		HashMap<String, Object> result = super.buildStatsMap();
		// Written even when tagUrl is null, so getUrl on a rebuilt task then reads null.
		result.put("xitiUrl", this.tagUrl);
		return result;
	}

	@Override
	public boolean shouldSend()
	{
		return true ;
	}
	
}
