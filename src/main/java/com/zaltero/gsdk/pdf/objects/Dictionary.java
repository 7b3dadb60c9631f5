package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Dictionary - a PDF dictionary object of a document (for example the properties of marked content), bound to its native handle.
 */
public class Dictionary {
	private long mHandle = 0;
	private PDFDocument mDocument;

	Dictionary(PDFDocument document, long handle) {
		mDocument = document;
		mHandle = handle;
	}

	public long getHandle() {
		return mHandle;
	}
}
