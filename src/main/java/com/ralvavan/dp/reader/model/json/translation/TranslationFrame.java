/*
 * Rectangle for a translated bubble, built by TranslationBubble from its "frame" member.
 */
package com.ralvavan.dp.reader.model.json.translation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TranslationFrame
{
	public double x;
	public double y;
	public double width;
	public double height;

	public TranslationFrame()
	{
	}
	
	public TranslationFrame(JsonElement elem)
	{
		// A null element leaves all four values at 0.0; otherwise x, y, width and height must all
		// be present, because get returns null for a missing key and getAsDouble then throws.
		if (elem != null)
		{
			JsonObject mapJSONObject = elem.getAsJsonObject();
			this.x = mapJSONObject.get("x").getAsDouble();
			this.y = mapJSONObject.get("y").getAsDouble();
			this.width = mapJSONObject.get("width").getAsDouble();
			this.height = mapJSONObject.get("height").getAsDouble();
		}
	}
}
