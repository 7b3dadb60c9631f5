/*
 * Type-804 action with a hidden code starting at 0, a visible flag starting true and a delay kept
 * in milliseconds.
 */
package com.ralvavan.dp.reader.model.actions;

import android.text.TextUtils;

/**
 * Action to show or hide an element.
 */
public class AveActionHideElement extends AveActionDescription {
	public AveActionHideElement() {
		super(804);
	}
	
	private int hidden = 0;
	private float delay;

	public int getHidden() {
		return hidden;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
	
	private boolean visible = true;
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	public boolean isVisible(){
		return this.visible;
	}

	public float getDelay() {
		return delay;
	}

	/** Stores the delay given in seconds as milliseconds. */
	public void setDelay(float delay) {
		// For example, setDelay(1.5f) makes getDelay() return 1500.0.
		this.delay = delay*1000;
	}

	public String toString(){
		String contentId = this.getContentId();

		// Uses subContentId when contentId is null or empty, so the text shows whichever id is
		// present.
		return "(AveActionHideElement contentID:" + (TextUtils.isEmpty(contentId) ? this.getSubContentId() : contentId)+" hidden:"+hidden+")";
	}
}
