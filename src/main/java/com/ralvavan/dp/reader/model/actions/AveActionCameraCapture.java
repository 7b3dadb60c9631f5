/*
 * Holds camera-capture settings as float values keyed by int, as an action of type 832.
 */
package com.ralvavan.dp.reader.model.actions;

import android.util.SparseArray;

public class AveActionCameraCapture extends AveActionDescription {
	
	private SparseArray<Float> values = new SparseArray<Float>();
	
	public AveActionCameraCapture() {
		super(832);
	}
	
	public void putValue(int key, Float value) {
		this.values.put(key, value);
	}
	
	/**
	 * Unboxes the stored Float, so a key that was never put throws NullPointerException instead of
	 * returning a default.
	 */
	public float getValue(int key) {
		return this.values.get(key);
	}
}
