package com.ralvavan.dp.connection.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.time.TimeUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent implements MessageSender.JsonSerializable {

	protected Map<String, String> params = new HashMap<String, String>();
	protected long dateStart = 0;

	/**
	 * Create a new instance and set {@link #dateStart} with
	 * {@link TimeUtils#nowSeconds()}
	 */
	public AnalyticsEvent() {
		setDateStart(TimeUtils.nowSeconds());
	}

	/**
	 * Create a new instance, fill {@link #params} with the application id
	 * obtained with {@link Context#getPackageName()}, and set {@link #dateStart}
	 * with {@link TimeUtils#nowSeconds()}.
	 * 
	 * @param context
	 *            the context used to obtain the application package name.
	 * @see TimeUtils#nowSeconds()
	 */
	public AnalyticsEvent(Context context) {
		setAppId(context.getPackageName());
		setDateStart(TimeUtils.nowSeconds());
	}

	/**
	 * Set {@link #params} with key {@code action_name} and value
	 * {@code actionName}.
	 * 
	 * @param actionName
	 *            the action name to be added
	 * @return This object for method chaining
	 */
	@NonNull
	public MessageSender.JsonSerializable setActionName(String actionName) {
		params.put("action_name", actionName);
		return this;
	}

	/**
	 * Set {@link #params} with key {@code app_id} and value {@code appId}.
	 * 
	 * @param appId
	 *            the app id to be added
	 * @return This object for method chaining
	 */
	@NonNull
	public MessageSender.JsonSerializable setAppId(String appId) {
		params.put("app_id", appId);
		return this;
	}

	/**
	 * Set {@link #params} with key {@code date_start} and value {@code dateStart}.
	 *
	 * @param dateStart
	 *            The timestamp from epoch
	 * @return This object for method chaining
	 */
	@NonNull
	public MessageSender.JsonSerializable setDateStart(long dateStart) {
		this.dateStart = dateStart;
		params.put("date_start", dateStart + "");
		return this;
	}

	@NonNull
	@Override
	public String toJson(Gson gson) {
		return gson.toJson(params);
	}
}
