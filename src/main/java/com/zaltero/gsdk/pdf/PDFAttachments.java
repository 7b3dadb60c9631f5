package com.zaltero.gsdk.pdf;

/**
 * PDFAttachments - the list of files embedded in a PDF document, bound to its native handle and
 * linked back to its document.
 */
public class PDFAttachments {
	private long mHandle = 0;
	private PDFDocument mDocument;

	PDFAttachments(Long handle) {
		mHandle = handle.longValue();
	}

	void setDocument(PDFDocument document) {
		mDocument = document;
	}

	public long getHandle() {
		return mHandle;
	}
}
