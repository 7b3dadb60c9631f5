package com.zaltero.gsdk.utils;

/**
 * SizeF - a width and a height in floats (PDF page sizes are in points). The native layer fills
 * the fields of an instance passed to it.
 */
public class SizeF {
	private float mWidth;
	private float mHeight;

	public SizeF() {
		this(0, 0);
	}

	public SizeF(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void set(float width, float height) {
		mWidth = width;
		mHeight = height;
	}
}
