package com.zaltero.gsdk.pdf.form;

/**
 * PDFFormFiller - the session in which the fields of a form are filled, between PDFForm.beginFormFiller() and endFormFiller(); bound to its native handle.
 */
public class PDFFormFiller {
	private long mHandle = 0;
	private PDFForm mForm;

	PDFFormFiller(PDFForm form, Long handle) {
		mForm = form;
		mHandle = handle.longValue();
	}

	public long getHandle() {
		return mHandle;
	}
}
