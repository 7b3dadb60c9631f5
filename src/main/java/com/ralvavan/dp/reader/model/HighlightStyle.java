package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * Model class for a sequence highlight/underline style.
 * 
 */
public class HighlightStyle {
	/**
	 * Color used when idle.
	 */
	private Integer normalColor;
	
	/**
	 * Color used when touched.
	 */
	private Integer selectedColor;
	/**
	 * The line width.
	 */
	private int lineWidth;
	/**
	 * The opacity value.
	 */
	private float alpha;
	
	/**
	 * The vertical offset compare to text bottom.
	 */
	private float offset;

	/**
	 * Defaults are a light grey idle color, a red touched color, a width of 1, alpha 0.4 and no
	 * offset.
	 */
	public HighlightStyle() {
		//Create a default style
		normalColor = Color.parseColor("#C3C3C3");
		selectedColor = Color.parseColor("#FF0000");
		lineWidth = 1;
		alpha = 0.4f;
		offset = 0.0f;
	}

	/**
	 * The colors are boxed, so they can be set to null and then read back as null.
	 */
	public Integer getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(final Integer normalColor) {
		this.normalColor = normalColor;
	}

	public Integer getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(final Integer selectedColor) {
		this.selectedColor = selectedColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(final int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(final float alpha) {
		this.alpha = alpha;
	}
	
	public float getOffset() {
		return offset;
	}

	public void setOffset(final float offset) {
		this.offset = offset;
	}
		
}
