/*
 * Answer that only carries a default text: options are dropped, any text is accepted, and the
 * option lists come back as null.
 */
package com.ralvavan.dp.reader.model.layoutelements.descriptions;

import java.util.List;

public class TextPlaceholder extends AnswerBase implements Answerable
{
	protected String defaultText;

	public TextPlaceholder(String typeId)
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
	}

	@Override
	public void addOption(String key, String value, boolean checked)
	{

	}

	@Override
	public boolean isChecked(String presentedText)
	{
		// Accepts any text, including null, since the argument is never read.
		return true;
	}

	@Override
	public List<String> getCheckedValues()
	{
		return null;
	}

	@Override
	public String getDefaultText()
	{
		return this.defaultText;
	}

	@Override
	public List<String> getOptionValues()
	{
		return null;
	}



}
