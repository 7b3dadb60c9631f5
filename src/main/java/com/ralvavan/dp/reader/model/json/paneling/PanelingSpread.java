package com.ralvavan.dp.reader.model.json.paneling;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Represents a spread of a paneling representation.
 * 
 */
public class PanelingSpread
{
	/**
	 * List of every panels that can be found within this spread.
	 */
	@SerializedName("a")
	private List<PanelingPanel> panels;

	/**
	 * Empty constructor needed by Gson.
	 */
	public PanelingSpread()
	{

	}

	/**
	 * {@link #panels}
	 * 
	 * @return {@link #panels}
	 */
	public List<PanelingPanel> getPanels()
	{
		// Null when the JSON has no "a" member.
		return panels;
	}

	@Override
	public String toString()
	{
		String s = "PanelingSpread" + hashCode();
		s += "\n\tPanels :";
		// Each panel appends its own bubbles, so the text nests spread, panel and bubble with
		// tabs.
		for (PanelingPanel panel : panels != null ? panels : Collections.<PanelingPanel> emptyList())
		{
			s += "\n\t\t" + panel;
		}
		return s;
	}
}
