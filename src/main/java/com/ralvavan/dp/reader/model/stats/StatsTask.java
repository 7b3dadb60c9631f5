package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.util.HashMap;

/**
 * Base for stats tasks. It is built either from a payload and event, or from a param map like the
 * one buildStatsMap returns. By default shouldSend is false and onPrepare does nothing.
 */
public abstract class StatsTask extends Task<String, SimpleProgress, Boolean> {
	
	protected StatsPayload payload;
	protected StatsEvent event;
	protected HashMap<String, Object> params;
	protected int statsType;
	protected Context context;
	
	// used when payload.getReferrer() is null or empty
	protected final String anonymousName = "anonymous";
	/**
	 * Constructor: creates a StatsTask instance from a map of params.
	 * @param context : the application context
	 * @param statsType : the id the stats 
	 * @param params : the map of params
	 */
	public StatsTask(final Context context, final int statsType, final HashMap<String, Object> params) {
		// This constructor leaves payload and event null, so only params, statsType and context
		// are available.
		this.statsType = statsType;
		this.params = params;
		this.context = context; 
	}

	/**
	 * Constructor: creates a StatsTask instance with a payload and an event object.
	 * 
	 * @param context : the application context
	 * @param payload : the payload storing the StatsPayload object
	 * @param statsType : the stats type
	 * @param event : the event storing metadata and event nature
	 */
	public StatsTask(final Context context, StatsPayload payload, int statsType, StatsEvent event)
	{
		super();
		this.payload = payload;
		applyUserName(this.payload);
		this.statsType = statsType;
		this.event = event;
		this.context = context;
	}
	
	/**
	 * Replaces %u in the payload template with the referrer, or the anonymous name
	 * when the referrer is empty, and stores the result as the payload's template.
	 * @param payload
	 */
	private void applyUserName(final StatsPayload payload)
	{
		if (payload != null)
		{
			String ref = "";
			// A null or empty referrer falls back to anonymousName.
			if (!TextUtils.isEmpty(payload.getReferrer())) 
			{
				ref = payload.getReferrer();
			}
			else
			{
				ref = anonymousName;
			}
			
			String urlTemplate = payload.getTemplate();
			if (!TextUtils.isEmpty(urlTemplate))
			{
				urlTemplate = urlTemplate.replace("%u", ref);
				payload.setTemplate(urlTemplate);
			}
		}
	}



	/**
	 * Build a map with a known model (StatsType, params)
	 * @return HashMap containing the known model
	 */
	public HashMap<String, Object> buildStatsMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only statsType is set here. createTaskFromMap reads this key as an Integer to pick the
		// factory, so extensions must keep it.
		map.put("statsType", statsType);
		return map;
	}
	
	public boolean shouldSend()
	{
		// Returns false by default, so a subclass must override it to report that its task should
		// be sent.
		return false;
	}

	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void onPrepare()
	{

	}

}
