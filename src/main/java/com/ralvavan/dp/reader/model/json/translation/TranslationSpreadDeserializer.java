/*
 * Turns one spread JSON object into a TranslationSpread whose bubbles are keyed by each bubble's
 * own id; TranslationParser registers it for TranslationSpread, so Gson calls it for every spread
 * in the list.
 */
package com.ralvavan.dp.reader.model.json.translation;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Deserializer for a translation spread.<br>
 * It will parse an Object to build back a {@link TranslationSpread}.
 * 
 */
public class TranslationSpreadDeserializer implements JsonDeserializer<TranslationSpread>
{

	@Override
	public TranslationSpread deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		return deserializeSpread(json, typeOfT, context);
	}

	public TranslationSpread deserializeSpread(JsonElement je, Type type, JsonDeserializationContext jdc)
	{
		// Every entry of the spread object describes one bubble, stored by its id
		Map<String, TranslationBubble> bubbles = null;
		// Throws IllegalStateException when the spread is not a JSON object; TranslationParser
		// catches it as a RuntimeException and returns null.
		JsonObject mapJSONObject = je.getAsJsonObject();
		// An empty object leaves bubbles null rather than an empty map, so callers of getBubbles
		// must check for null.
		if (mapJSONObject.entrySet().size() > 0)
		{
			Set<Entry<String, JsonElement>> mapEntrySet = mapJSONObject.entrySet();
			bubbles = new HashMap<String, TranslationBubble>();
			// Entry keys are ignored and each bubble is stored under its parsed id, so bubbles
			// sharing an id, or lacking one and so keyed by null, replace the earlier entry.
			for (Entry<String, JsonElement> entry : mapEntrySet)
			{
				JsonElement elem = entry.getValue();
				TranslationBubble trBubble = new TranslationBubble(elem);
				if (trBubble != null)
					bubbles.put(trBubble.getId(), trBubble);
				else
				{
					Log.w("JSONTranslationSpreadDeserializer", "deserialize::Parsing error : Cannot instantiate TranlationBubble for JsonElement " + elem);
				}
			}
		}

		return new TranslationSpread(bubbles);
	}
}
