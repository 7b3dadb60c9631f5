package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * LayerContext - the visibility state of the layers of a PDF document, used to render or select only what is visible; bound to its native handle.
 */
public class LayerContext {
	private long mHandle = 0;
	private PDFDocument mDocument;

	LayerContext(long handle, PDFDocument document) {
		mHandle = handle;
		mDocument = document;
	}

	public long getHandle() {
		return mHandle;
	}
}
