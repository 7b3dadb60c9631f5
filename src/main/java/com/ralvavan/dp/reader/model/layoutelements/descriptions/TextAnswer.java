/*
 * Free-text answer that accepts typed text when it equals one of the checked option values, with
 * case and accents compared or ignored according to two properties. isChecked records the accepted
 * value it matched, and getMatchedText returns that value, or the text as typed when nothing
 * matches.
 */
package com.ralvavan.dp.reader.model.layoutelements.descriptions;

import android.text.TextUtils;

import java.text.Normalizer;

public class TextAnswer extends AnswerBase implements Answerable
{
	protected String defaultText;
	protected boolean caseSensitive;
	protected boolean checkAccents;
	protected String matchedValue;

	public TextAnswer(String typeId)
	{
		super(typeId);
	}

	@Override
	public void setProperty(String key, String value)
	{
		super.setProperty(key, value);
		if (key.equalsIgnoreCase("defaultText"))
		{
			this.defaultText = value;
		}
		else if (key.equalsIgnoreCase("caseSensitive"))
		{
			if (!TextUtils.isEmpty(value))
			{
				this.caseSensitive = (Integer.parseInt(value) == 1) ? true : false;
			}
		}
		else if (key.equalsIgnoreCase("checkAccents"))
		{
			if (!TextUtils.isEmpty(value))
			{
				this.checkAccents = (Integer.parseInt(value) == 1) ? true : false;
			}
		}
	}

	@Override
	public void setTypeId(String typeId)
	{
		// Only this path maps the type id to "multiChoice" or "textChoice"; the constructor and
		// the "typeId" property store it unchanged.
		if (typeId != null && (typeId.equalsIgnoreCase("multiChoice") || typeId.equalsIgnoreCase("choices")))
		{
			this.typeId = "multiChoice";
		}
		else
		{
			this.typeId = "textChoice";
		}
	}

	/**
	 * The argument is the text to test, not an option key; because the base score bounds call
	 * this, their score keys are matched as text against the checked values.
	 */
	@Override
	public boolean isChecked(String presentedText)
	{
		boolean checked = false;
		String tmp = "";

		// Reset on each call so a failed match leaves no value from an earlier one.
		matchedValue = "";

		for (String option : this.getCheckedValues())
		{
			if (caseSensitive && checkAccents)
			{
				checked = option.equals(presentedText);
			}
			else if (caseSensitive && !checkAccents)
			{
				String normalizedOption = Normalizer.normalize(option, Normalizer.Form.NFD);
				String normalizedPresentedText = Normalizer.normalize(presentedText, Normalizer.Form.NFD);

				// NFD splits an accented letter into its base letter and a mark, and dropping
				// non-ASCII removes the mark, so "Café" matches "Cafe".
				checked = (normalizedOption.replaceAll("[^\\p{ASCII}]", "").equals(normalizedPresentedText.replaceAll("[^\\p{ASCII}]", "")));
			}
			else if (!caseSensitive && checkAccents)
			{
				checked = option.toLowerCase().equals(presentedText.toLowerCase());
			}
			else
			{
				String normalizedOption = Normalizer.normalize(option.toLowerCase(), Normalizer.Form.NFD);
				String normalizedPresentedText = Normalizer.normalize(presentedText.toLowerCase(), Normalizer.Form.NFD);

				checked = (normalizedOption.replaceAll("[^\\p{ASCII}]", "").equals(normalizedPresentedText.replaceAll("[^\\p{ASCII}]", "")));
			}

			// Stop at the first accepted answer that matches
			if (checked)
			{
				tmp = option;
				break;
			}
		}

		if (checked)
		{
			matchedValue = tmp;
		}

		return checked;
	}

	@Override
	public String getMatchedText(String presentedText)
	{
		if (isChecked(presentedText))
		{
			return matchedValue;
		}
		else
		{
			return presentedText;
		}
	}

	@Override
	public String getDefaultText()
	{
		return this.defaultText;
	}


}
