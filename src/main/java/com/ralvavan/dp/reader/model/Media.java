/*
 * Describes a media item through an id, type and size, and holds string values keyed by locale.
 * getDefaultLocaleValue returns the value stored under the locale set by setDefaultLocale.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.MediaType;
import com.ralvavan.dp.reader.model.Constants.Size;

import java.util.HashMap;
import java.util.Map;

public class Media {

	private Map<String, String> locales = new HashMap<String, String>();
	
	/**
	 * The value comes first and the key second, the reverse of Map.put. Putting to an existing key
	 * replaces its value.
	 */
	public void  putLocaleValue(final String value, final String key) {
		locales.put(key, value);
	}
	
	public String getLocaleValue(final String key) {
		return locales.containsKey(key) ? locales.get(key) : null;
	}
	
	public String getDefaultLocaleValue(){
		// If no default locale was set, this looks up the null key, which HashMap allows, and
		// returns null unless a value was stored under null.
		return getLocaleValue(defaultLocale);
	}
	
	private String id;
	
	private MediaType mediaType;
	
	private Size size;
	
	private String defaultLocale;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public void setSize(Size size) {
		this.size = size;
	}

	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Media");
		builder.append(" [id=");
		builder.append(id);
		builder.append(", mediaType=");
		builder.append(mediaType);		
		builder.append(", size=");
		builder.append(size);
		builder.append(", defaultLocale=");
		builder.append(defaultLocale);
		builder.append(", locales=");
		builder.append(locales);
		builder.append("]");
		return builder.toString();
	}
}
