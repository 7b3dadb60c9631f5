package com.ralvavan.dp.reader.model.json.paneling;

import com.ralvavan.dp.reader.model.json.style.BubbleStyle;
import com.ralvavan.dp.reader.model.json.style.SpreadStyle;
import com.ralvavan.dp.reader.model.json.style.TextStyle;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Representation of all the paneling file.
 * You can have a text representation of it by calling {@link #toString()} method.
 * 
 * 
 */
public class PanelingModel
{
	/**
	 * Cloud issue ID of the paneling.
	 */
	@SerializedName("a")
	private String cloudIssueId;
	/**
	 * Number version of the paneling.
	 */
	@SerializedName("b")
	private int panelingVersion;
	/**
	 * Default bubble style.
	 * You need to check if this element has a value before using it.
	 */
	@SerializedName("c")
	private BubbleStyle bubbleStyle;
	/**
	 * Default text style.
	 * You need to check if this element has a value before using it.
	 */
	@SerializedName("e")
	private TextStyle textStyle;
	/**
	 * Default spread style.
	 * You need to check if this element has a value before using it.
	 */
	@SerializedName("d")
	private SpreadStyle spreadStyle;
	/**
	 * List of every spreads that composes this document.
	 */
	@SerializedName("f")
	private List<PanelingSpread> spreads;

	/**
	 * Empty constructor needed by Gson.
	 */
	public PanelingModel()
	{

	}

	/**
	 * @return the {@link #cloudIssueId}.
	 */
	public String getCloudIssueId()
	{
		// Null when the JSON has no "a" member.
		return cloudIssueId;
	}

	/**
	 * @return the {@link #spreads}.
	 */
	public List<PanelingSpread> getSpreads()
	{
		// Null when the JSON has no "f" member, so callers must check before iterating.
		return spreads;
	}

	/**
	 * Summary only: spreads are not printed. Default styles that are absent show as "null".
	 */
	@Override
	public String toString()
	{
		String s = "PanelingModel" + hashCode();
		s += "\nCloud issue id " + cloudIssueId;
		// Gson leaves this int at 0 when "b" is missing.
		s += "\nPaneling version " + panelingVersion;
		s += "\nDefault JSONBubbleStyle " + bubbleStyle;
		s += "\nDefault JSONSpreadStyle " + spreadStyle;
		s += "\nDefault JSONTextStyle " + textStyle;
		return s;
	}
}
