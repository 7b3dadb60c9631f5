package com.zaltero.gsdk.pdf.layer;

/**
 * Layer - an optional content group (layer) of a PDF document, bound to its native handle.
 */
public class Layer {
	private long mHandle = 0;

	Layer(long handle) {
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
