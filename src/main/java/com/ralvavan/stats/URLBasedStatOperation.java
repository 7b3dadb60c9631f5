/*
 * A web stats operation whose request URL is the payload template itself. getUrl reads the
 * template from a stored map or from the payload, and buildStatsMap saves it under "url" so a
 * rebuilt task finds it again. configureRequest adds nothing to the request.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public class URLBasedStatOperation extends WebStatOperation
{

    public URLBasedStatOperation(Context context, int statsOperationTypeForSettings, HashMap<String, Object> settings)
    {
        super(context, statsOperationTypeForSettings, settings);
    }

    public URLBasedStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings,
            StatsEvent settings)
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
        String url = null;
        // A stored map supplies the template under "url", the key buildStatsMap writes.
        if (params != null)
        {
            url = (String)params.get("url");
        }
        else if (payload != null && payload.getTemplate() != null && payload.getTemplate().length() > 0)
        {
            url = payload.getTemplate();
        }
        // Unescapes HTML ampersands; for example, "a?x=1&amp;y=2" gives "a?x=1&y=2". Returns null
        // when neither source gives a URL.
        return url == null ? null : url.replaceAll("&amp;", "&");
    }

    @Override
    public HashMap<String, Object> buildStatsMap()
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.putAll(super.buildStatsMap());
        // Needs a non-null payload; an empty or null template adds no "url" entry, and a rebuilt
        // task then finds no URL.
        if (TextUtils.isEmpty(payload.getTemplate()) == false)
        {
            result.put("url", payload.getTemplate());
        }
        return result;
    }

	@Override
	public boolean shouldSend()
	{
		// True for this task, unlike ATXitiStatOperation.
		return true ;		
	}

}
