/*
 * Gson model of one language entry in the locales JSON, read from the short keys "b" and "a"; only
 * the original-language flag has a getter.
 */
package com.ralvavan.dp.reader.model.json.locales;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocalesLanguage implements Serializable
{
	@SerializedName("b")
	private boolean originalLanguage;
	@SerializedName("a")
	private double percentComplete;

	/**
	 * @return the {@link #originalLanguage}.
	 */
	public boolean isOriginalLanguage()
	{
		return originalLanguage;
	}

	@Override
	public String toString()
	{
		String s = "LocalesLanguage" + hashCode();
		// An original language prints no percentage, so percentComplete shows only for the others.
		s += originalLanguage ? ":: Original language." : ":: Percent_complete(" + percentComplete + ")";
		return s;
	}
}
