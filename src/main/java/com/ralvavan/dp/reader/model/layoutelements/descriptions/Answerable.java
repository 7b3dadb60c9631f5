/*
 * Contract for an answer description: configured through a type id, key/value properties and
 * options, then queried for checked values, matched text, option lists and score bounds.
 */
package com.ralvavan.dp.reader.model.layoutelements.descriptions;

import java.util.List;
import java.util.Map;

public interface Answerable
{
	void setTypeId(String typeId);

	String getTypeId();

	void setProperty(String key, String value);

	void addOption(String key, String value, boolean checked);

	List<String> getCheckedValues();

	boolean isChecked(String array);

	String getDefaultText();

	String getMatchedText(String presentedText);

	List<String> getOptionValues();

	Map<String, String> getOptionsMap();

	Map<String, Double> getScores();

	double getMaxSelectedScore();

	double getMinUnselectedScore();


}
