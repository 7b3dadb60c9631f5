package com.zaltero.gsdk.archive;

/**
 * Archive - a buffer that annotations are serialized into and read back from, bound to its native handle.
 */
public class Archive {
	private long mHandle = 0;

	Archive(long handle) {
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
