/*
 * Type-805 action giving the layout element to show as a popup and its x and y offsets, both
 * starting at 0.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class AveActionShowPopup extends AveActionDescription {
	
	public AveActionShowPopup() {
		super(805);
	}

	private LayoutElementDescription layoutElement;
	public LayoutElementDescription getLayoutElement() {
		return layoutElement;
	}
	public void setLayoutElement(LayoutElementDescription layoutElement) {
		this.layoutElement = layoutElement;
	}

	/**
	 * Offsets are stored as given, with no sign or range check.
	 */
	private int offsetX = 0;
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	public int getOffsetX() {
		return offsetX;
	}
	
	private int offsetY = 0;
	public int getOffsetY() {
		return offsetY;
	}
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
