package com.ralvavan.dp.reader.model.json.paneling;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Representation of a paneling panel in our application.
 * It holds the bubbles found within it.
 * 
 * 
 */
public class PanelingPanel
{

	/**
	 * Unique ID of this panel.
	 */
	@SerializedName("e")
	private String id;
	/**
	 * All the bubbles within this panel.
	 */
	@SerializedName("f")
	private Map<String, PanelingBubble> bubbles;
	/**
	 * the underlying X coordinate of this panel.
	 */
	@SerializedName("a")
	public double x;
	/**
	 * the underlying Y coordinate of this panel.
	 */
	@SerializedName("b")
	public double y;
	/**
	 * the underlying width of this panel.
	 */
	@SerializedName("c")
	public double width;
	/**
	 * the underlying height of this panel.
	 */
	@SerializedName("d")
	public double height;

	/**
	 * Empty constructor needed by Gson.
	 */
	public PanelingPanel()
	{

	}

	/**
	 * @return the {@link #id}.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return the {@link #bubbles}.
	 */
	public Map<String, PanelingBubble> getBubbles()
	{
		// Keyed by the member names of the "f" JSON object. Null when "f" is absent.
		return bubbles;
	}

	@Override
	public String toString()
	{
		String s = "PanelingPanel" + hashCode();
		// Width is "c" and height "d" here, unlike PanelingBubble.
		s += ":: id(" + id + "), x(" + x + "), y(" + y + "), width(" + width + "), height(" + height + ")";
		s += "\n\tBubbles";
		// Gson's default map keeps JSON order, so bubbles print in file order.
		if (bubbles != null)
			for (PanelingBubble bubble : bubbles.values())
				s += "\n\t\t" + bubble;
		return s;
	}
}
