/*
 * A web stats operation that turns its data into JSON and Base64-encodes it. getUrl takes JSON
 * text either from a stored params map or by merging the payload's params with device info, and
 * keeps it in rawData. buildStatsMap stores that text under "rawData", so a task rebuilt from the
 * map recovers it. getUrl must therefore run before buildStatsMap for the text to be saved.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RalvavanStatOperation extends WebStatOperation
{
    /**
     * Null until getUrl sets it; shared by getUrl and buildStatsMap.
     */
    private String rawData;

    public RalvavanStatOperation(Context context, int statsOperationTypeForSettings, HashMap<String, Object> settings)
    {
        super(context, statsOperationTypeForSettings, settings);
    }

    public RalvavanStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings,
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
        HashMap<String, Object> pairs = null;

        // Stored params take precedence over the payload; a payload is serialised only when it has
        // a non-empty item id.
        if (params != null)
        {
            rawData = (String)params.get("rawData");
        }
        else if (payload != null && TextUtils.isEmpty(payload.getItemId()) == false)
        {
            pairs = payload.buildParams();
            // Device info entries overwrite payload entries that have the same key.
            pairs.putAll(DeviceInfoCollector.getInstance(context).getParams());
            rawData = new Gson().toJson(pairs);

        }
        if (TextUtils.isEmpty(rawData) == false)
        {
            try
            {
                pairs = new HashMap<String, Object>();
                // Encodes the UTF-8 bytes without line breaks; for example, the JSON text {}
                // becomes "e30=".
                byte[] bytes = rawData.getBytes("UTF-8");
                pairs.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

	@Override
	public boolean shouldSend()
	{
		return true ;
	}

    @Override
    public HashMap<String, Object> buildStatsMap()
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // Base entries are copied first, so "rawData" is added on top of them.
        result.putAll(super.buildStatsMap());
        if (TextUtils.isEmpty(rawData) == false)
        {
            result.put("rawData", rawData);
        }
        return result;
    }

}
