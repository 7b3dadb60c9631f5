/*
 * Holds a list element's title, text color and hint text, plus a list of actions that are added
 * one at a time and read back as the live list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.support.annotation.ColorInt;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class ActionListElementDescription extends LayoutElementDescription {
	/**
	 * Stays null until setTitle is called, whereas hint starts as an empty string.
	 */
	private String title = null;
	private @ColorInt int color3 = 0; // color de texte de list
	private String hint = ""; // Pour text de suggestion afficher dans champs editable
	private List<AveActionDescription> actions4 = new ArrayList<>();
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Each call appends, so duplicates are kept and nothing removes entries.
	 */
	public void addHideAction(AveActionDescription action) {
		this.actions4.add(action);
	}

	public List<AveActionDescription> getHideActions() {
		return actions4;
	}

	public int getColor3() {
		return color3;
	}

    public void setColor3(int color) {
		this.color3 = color;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
