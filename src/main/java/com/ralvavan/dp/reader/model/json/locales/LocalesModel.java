/*
 * Top-level Gson model of the locales JSON, filled by LocalesParser: an issue id under "a" and,
 * under "b", a map from string key to LocalesLanguage.
 */
package com.ralvavan.dp.reader.model.json.locales;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Set;

public class LocalesModel
{

	@SerializedName("a")
	private String cloudIssueId;
	@SerializedName("b")
	private Map<String, LocalesLanguage> languages;

	/**
	 * @return the {@link #languages}.
	 */
	public Map<String, LocalesLanguage> getLanguages()
	{
		return languages;
	}

	@Override
	public String toString()
	{
		String s = "LocalesModel" + hashCode();
		s += ":: cloud_issue_id(" + cloudIssueId + ")";
		s += "\n----- Available languages -----";
		// Gson leaves the map null when "b" is absent, and this guard keeps toString from throwing
		// in that case.
		if (languages != null)
		{
			Set<String> keys = languages.keySet();
			for (String key : keys)
			{
				s += "\n" + key + ":: " + languages.get(key);
			}
		}
		return s;
	}
}
