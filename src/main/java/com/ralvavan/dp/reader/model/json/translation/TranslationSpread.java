package com.ralvavan.dp.reader.model.json.translation;

import java.util.Map;

/**
 * Its only constructor takes the bubbles map, so Gson needs the registered deserializer to create
 * it.
 */
public class TranslationSpread
{
	/**
	 * All the bubbles within this spread.
	 */
	private Map<String, TranslationBubble> bubbles;

	/**
	 * Constructor used by {@link TranslationSpreadDeserializer}.
	 */
	public TranslationSpread(Map<String, TranslationBubble> bubbles)
	{
		this.bubbles = bubbles;
	}

	/**
	 * @return the {@link #bubbles}.
	 */
	public Map<String, TranslationBubble> getBubbles()
	{
		return bubbles;
	}

	@Override
	public String toString()
	{
		String s = "TranslationSpread" + hashCode();
		// An empty JSON spread leaves bubbles null, which is shown here as a count of 0.
		s += bubbles != null ? ":: bubblesCount(" + bubbles.size() + ")" : ":: bubblesCount(0)";

		return s;
	}
}
