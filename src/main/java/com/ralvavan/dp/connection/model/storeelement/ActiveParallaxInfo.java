/*
 * Extends the parallax model with two flags read from the element map, "active" and "cache". Both
 * are false when their key is absent or when the map is null.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class ActiveParallaxInfo extends ParallaxInfo {
	
	/**
	 * Protected so subclasses can read it once super has run; MediaElement branches on it.
	 */
	protected boolean active;
	private boolean cache;
	
	public boolean isCache() {
		return cache;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public ActiveParallaxInfo(Context context, Map<String, Object> jsonStoreElement) {
		super(context, jsonStoreElement);
		if (jsonStoreElement != null) {
			active = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "active", false);
			cache = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "cache", false);
		}
	}
}
