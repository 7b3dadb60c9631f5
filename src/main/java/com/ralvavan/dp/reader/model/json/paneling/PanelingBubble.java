package com.ralvavan.dp.reader.model.json.paneling;

import com.ralvavan.dp.reader.model.json.style.BubbleStyle;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Representation of a paneling bubble in our application.
 * It has several details descriptions, such as text, style...
 * 
 * 
 */
public class PanelingBubble
{

	/**
	 * Unique ID of this bubble.
	 */
	@SerializedName("e")
	private String id;
	/**
	 * Kind of this bubble.
	 */
	@SerializedName("h")
	private String kind;
	/**
	 * the underlying X coordinate of this bubble.
	 */
	@SerializedName("a")
	public double x;
	/**
	 * the underlying Y coordinate of this bubble.
	 */
	@SerializedName("b")
	public double y;
	/**
	 * the underlying width of this bubble.
	 */
	@SerializedName("d")
	public double width;
	/**
	 * the underlying height of this bubble.
	 */
	@SerializedName("c")
	public double height;
	/**
	 * False if no translation is available, true if there is at least one.
	 */
	@SerializedName("g")
	private boolean hasTranslations;
	/**
	 * Array containing every available translations.
	 */
	@SerializedName("i")
	private List<Object> values;
	/**
	 * Representation of single style elements used to describe how the bubble should be displayed.
	 */
	@SerializedName("f")
	private BubbleStyle style;

	/**
	 * Empty constructor needed by Gson.
	 */
	public PanelingBubble()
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
	 * @return the {@link #kind}.
	 */
	public String getKind()
	{
		return kind;
	}

	/**
	 * Debug text only. A style or values that is absent prints as "null" through string
	 * concatenation.
	 */
	@Override
	public String toString()
	{
		String s = "PanelingBubble" + hashCode();
		s += ":: id(" + id + "), hasTranslations(" + hasTranslations + "), kind(" + kind + ")";
		// Width is stored as "d" and height as "c", the reverse of PanelingPanel. Gson leaves
		// missing coordinates at 0.0.
		s += ", x(" + x + "), y(" + y + "), width(" + width + "), height(" + height + ")";
		s += "\n" + style;
		// values is a list of raw Objects, so Gson fills it with its default types: maps, strings,
		// doubles, booleans and lists.
		s += "\n" + values;
		return s;
	}
}
