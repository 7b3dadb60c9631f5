package com.zaltero.gsdk;

/**
 * The exception thrown by the PDF SDK wrappers: it carries the error code that a check or the
 * native layer reported (for example -9 for a bad argument, 9999 for a released handle).
 */
public class PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public PDFException(int errorCode) {
		super("PDF SDK error " + errorCode);
		mErrorCode = errorCode;
	}

	/**
	 * Get the error code of this exception.
	 *
	 * @return The error code.
	 */
	public int getLastError() {
		return mErrorCode;
	}
}
