/*
 * Choice answer whose score bounds depend on whether one or several options may be chosen, and
 * which also records image paths for the checked and unchecked states.
 */
package com.ralvavan.dp.reader.model.layoutelements.descriptions;

import java.util.Map;

public class CheckChoice extends AnswerBase implements Answerable
{
	private String checkedPath;
	private String uncheckedPath;
	private boolean checkImageSelected;
	private boolean oneAnswerOnly = false;

	public CheckChoice(String typeId)
	{
		super(typeId);
	}

	@Override
	public void setProperty(String key, String value)
	{
		super.setProperty(key, value);
		if ((key.equals("oneAnswerOnly")))
		{
			// Integer.parseInt throws NumberFormatException on non-numeric text; any number other
			// than 1 leaves the flag as it was.
			if (Integer.parseInt(value) == 1)
			{
				this.oneAnswerOnly = true;
			}
		}
		else if ((key.equals("checkImage") || (key.equals("uncheckImage"))))
		{
			// Both image keys set the same flag, so the next "path" is filed as checked for a
			// non-zero value and as unchecked for 0; the image key must come before its path.
			if (Integer.parseInt(value) == 0)
			{
				this.checkImageSelected = false;
			}
			else
			{
				this.checkImageSelected = true;
			}
		}
		else if (key.equals("path"))
		{
			if (this.checkImageSelected)
			{
				this.checkedPath = value;
			}
			else
			{
				this.uncheckedPath = value;
			}
		}

	}

	@Override
	public double getMaxSelectedScore()
	{
		double score = 0.0;

		if (this.oneAnswerOnly)
		{
			score = super.getMaxSelectedScore();
		}
		else
		{
			// Several answers allowed: sums the positive scores of checked options, so {a=2, b=-1,
			// c=4} all checked give 6.
			for (Map.Entry<String, Double> entry : this.scores.entrySet())
			{
				score = isChecked(entry.getKey()) ? score + Math.max(0, entry.getValue()) : score;
			}
		}
		return score;

	}

	@Override
	public double getMinUnselectedScore()
	{
		double score = 0.0;

		if (this.oneAnswerOnly)
		{
			score = super.getMinUnselectedScore();
		}
		else
		{
			for (Map.Entry<String, Double> entry : this.scores.entrySet())
			{
				score = !isChecked(entry.getKey()) ? score + Math.min(0, entry.getValue()) : score;
			}
		}

		return score;
	}

	@Override
	public String getDefaultText()
	{
		return null;
	}

	public String getCheckedPath()
	{
		return this.checkedPath;
	}

	public String getUncheckedPath()
	{
		return this.uncheckedPath;
	}

	public boolean isOneAnswerOnly()
	{
		return this.oneAnswerOnly;
	}


}
