package com.ralvavan.dp.reader.model.json.translation;

import com.ralvavan.dp.reader.model.json.style.TextStyle;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Representation of a text bubble in our application.
 * It has several details descriptions, such as text, style...
 * 
 * 
 */
public class TranslationBubble
{

	private String id;
	private String text;
	/**
	 * Representation of single style elements used to describe how the bubble should be displayed.
	 */
	private TextStyle textStyle;
	/**
	 * Frame
	 */
	private TranslationFrame frame;

	/**
	 * Empty constructor needed by Gson.
	 */
	public TranslationBubble()
	{
		this.id = null;
		this.text = null;
		this.textStyle = null;
		this.frame = null;
	}

	/**
	 * Builds a bubble from its JSON element; missing members are left null.
	 * 
	 * @param elem
	 */
	public TranslationBubble(JsonElement elem)
	{
		// Throws IllegalStateException if elem is not a JSON object. Members are read by plain
		// names, not through @SerializedName.
		JsonObject mapJSONObject = elem.getAsJsonObject();
		if (mapJSONObject.has("id"))
			this.id = mapJSONObject.get("id").getAsString();
		if (mapJSONObject.has("text"))
			this.text = mapJSONObject.get("text").getAsString();
		if (mapJSONObject.has("textStyle"))
			this.textStyle = new TextStyle(mapJSONObject.get("textStyle"));
		if(mapJSONObject.has("frame"))
			this.frame = new TranslationFrame(mapJSONObject.get("frame"));
	}

	/**
	 * {@link #id}
	 * 
	 * @return {@link #id}
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * {@link #text}
	 * 
	 * @return {@link #text}
	 */
	public String getText()
	{
		return text;
	}

}
