package com.ralvavan.dp.reader.model.json.translation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Representation of all the text file.
 * You can have a text representation of it by calling {@link #toString()} method.
 * 
 */
public class TranslationModel
{
	/**
	 * Cloud issue ID of the translation.
	 */
	@SerializedName("a")
	private String cloudIssueId;
	/**
	 * Paneling version of the translation.
	 */
	@SerializedName("b")
	private int panelingVersion;
	/**
	 * Number version of the translation.
	 */
	@SerializedName("c")
	private int translationVersion;
	/**
	 * List of every spreads that composes this document.
	 */
	@SerializedName("d")
	private List<TranslationSpread> spreads;

	/**
	 * Empty constructor needed by Gson.
	 */
	public TranslationModel()
	{

	}

	/**
	 * @return the {@link #cloudIssueId}.
	 */
	public String getCloudIssueId()
	{
		return cloudIssueId;
	}

	/**
	 * @return the {@link #spreads}.
	 */
	public List<TranslationSpread> getSpreads()
	{
		// When parsed through TranslationParser, each spread is built by
		// TranslationSpreadDeserializer. Null when "d" is missing.
		return spreads;
	}

	/**
	 * Summary only: spreads are left out, and versions print as 0 when absent from the JSON.
	 */
	@Override
	public String toString()
	{
		String s = "TranslationModel" + hashCode();
		s += ":: ";
		s += "cloud_issue_id(" + cloudIssueId + ")";
		s += ", version_paneling(" + panelingVersion + ")";
		s += ", version_translation(" + translationVersion + ")";
		return s;
	}
}
