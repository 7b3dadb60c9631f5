/*
 * Stores the options and scores of one answer and derives checked values and score bounds from
 * them. Options arrive through addOption, keyed and kept in insertion order, each with a value and
 * a checked flag. A later "score" property passed to setProperty is filed under the key of the
 * option added just before it, so each option must be added before its score. The score bounds
 * call isChecked for every score key, so a subclass that overrides isChecked changes which scores
 * count.
 */
package com.ralvavan.dp.reader.model.layoutelements.descriptions;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AnswerBase implements Answerable
{
	protected String typeId;

	/**
	 * Insertion-ordered, so value lists follow the order options were added; re-adding a key
	 * replaces its option but keeps its first position.
	 */
	protected Map<String, Option> options;

	protected Map<String, Double> scores;
	protected double baseScore;
	protected double extraScore;


	/**
	 * Key of the latest addOption call; null until one is made.
	 */
	private String lastKey;

	public AnswerBase(String typeId)
	{
		this.typeId = typeId;
		this.options = new LinkedHashMap<String, Option>();
		this.scores = new LinkedHashMap<String, Double>();
		this.baseScore = 0.0;
		this.extraScore = 0.0;
	}

	@Override
	public void setProperty(String key, String value)
	{
		if (key.equalsIgnoreCase("typeId"))
		{
			this.typeId = value;
		}
		else if (key.equalsIgnoreCase("score") && !TextUtils.isEmpty(value))
		{
			// Empty or null values are skipped; a non-numeric one makes Double.valueOf throw
			// NumberFormatException. Keys here are compared ignoring case.
			this.scores.put(lastKey, Double.valueOf(value));
		}
	}

	@Override
	public void addOption(String key, String value, boolean checked)
	{
		lastKey = key;
		this.options.put(key, new Option(value, checked));
	}

	@Override
	public List<String> getCheckedValues()
	{
		List<String> array = new ArrayList<String>();
		for (String key : this.options.keySet())
		{
			if (options.get(key).checked)
			{
				array.add(options.get(key).getValue());

			}
		}
		return array;
	}

	@Override
	public String getMatchedText(String presentedText)
	{
		return "";
	}

	@Override
	public boolean isChecked(String key)
	{
		// A key with no option counts as unchecked.
		return options.containsKey(key) ? options.get(key).isChecked() : false;
	}

	@Override
	public void setTypeId(String type)
	{
		this.typeId = type;
	}

	@Override
	public String getTypeId()
	{
		return typeId;
	}


	@Override
	public Map<String, Double> getScores()
	{
		return this.scores;
	}

	@Override
	public double getMaxSelectedScore()
	{
		double score = 0;

		for (Map.Entry<String, Double> entry : this.scores.entrySet())
		{
			// Starts at 0, so the result is never negative. An entry counts when the option of its
			// key is checked. For example, scores {a=2, b=5} with option a checked give 2.
			score = isChecked(entry.getKey()) ? Math.max(score, entry.getValue()) : score;
		}
		return score;
	}

	@Override
	public double getMinUnselectedScore()
	{
		double score = 0;

		for (Map.Entry<String, Double> entry : this.scores.entrySet())
		{
			// Mirror of the maximum: starts at 0, so the result is never positive; scores {a=2,
			// b=-3} with only a checked give -3.
			score = !isChecked(entry.getKey()) ? Math.min(score, entry.getValue()) : score;
		}
		return score;
	}

	@Override
	public List<String> getOptionValues()
	{
		List<String> values = new ArrayList<String>();

		for (Option option : options.values())
		{
			values.add(option.getValue());
		}
		return new LinkedList<String>(values);
	}

	@Override
	public Map<String, String> getOptionsMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Option> item : options.entrySet())
		{
			map.put(item.getKey(), item.getValue().getValue());
		}
		return map;
	}

	private static class Option
	{

		private boolean checked;
		private String value;

		Option(String value, boolean checked)
		{
			this.checked = checked;
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		public boolean isChecked()
		{
			return checked;
		}
	}
}
