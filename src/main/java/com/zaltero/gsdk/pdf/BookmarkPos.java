package com.zaltero.gsdk.pdf;

/**
 * BookmarkPos - a saved position of a bookmark iterator, bound to its native handle.
 */
public class BookmarkPos {
	private long mHandle = 0;

	BookmarkPos(Long handle) {
		mHandle = handle.longValue();
	}

	public long getHandle() {
		return mHandle;
	}
}
