package com.zaltero.gsdk.pdf.signature;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Signature - a signature field of a PDF document, bound to its native handle.
 */
public class Signature {
	private long mHandle = 0;
	private PDFDocument mDocument;

	Signature(PDFDocument document, long handle) {
		mDocument = document;
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
