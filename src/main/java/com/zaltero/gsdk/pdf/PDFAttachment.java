package com.zaltero.gsdk.pdf;

/**
 * PDFAttachment - a file embedded in a PDF document (for example the file of a launch or submit-form action), bound to its native handle.
 */
public class PDFAttachment {
	private long mHandle = 0;

	PDFAttachment(long handle) {
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
