package com.zaltero.gsdk.pdf;

/**
 * Font - a font of a PDF document (of a text character or a default appearance), bound to its native handle.
 */
public class Font {
	private long mHandle = 0;

	Font(long handle) {
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
