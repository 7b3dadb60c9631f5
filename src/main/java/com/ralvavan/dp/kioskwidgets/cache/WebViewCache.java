/*
 * Keeps WebView instances under string tags in one lazily created shared instance backed by a
 * CacheService. A null or empty tag makes getWebView return null and putWebView do nothing,
 * without touching the cache.
 */
package com.ralvavan.dp.kioskwidgets.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvavan.utils.cache.CacheService;

import java.util.Map;

public class WebViewCache {
	
	private static WebViewCache instance;
	
	private CacheService<String, WebView> cache;
	
	private WebViewCache() {
		cache = new CacheService<String, WebView>(4, 3600000000l);
	}
	
	public static WebViewCache getInstance() {
		
		if (instance == null) {
			instance = new WebViewCache();
		}
		
		return instance;
	}
	
	public WebView getWebView(String tag) {
		WebView webView = null;
		
		if (!TextUtils.isEmpty(tag)) {
			webView = cache.pool(tag);
		}
		
		return webView;
	}
	
	public void putWebView(String tag, WebView webView) {
		if (!TextUtils.isEmpty(tag)) {
			cache.put(tag, webView);
		}
	}
	
	public void removeForContext(Context context) {
		
		for (Map.Entry<String, WebView> entrySet : cache.getAll().entrySet()) {
			
			// Contexts are compared by identity, so only views built on that exact Context
			// instance are removed, and views with a null Context stay.
			if (entrySet.getValue().getContext() != null && entrySet.getValue().getContext() == context) {
				cache.removeKey(entrySet.getKey());
			}
		}
		
	}
	
}
