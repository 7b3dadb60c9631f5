/*
 * Runs a keyword search over a PDFTextPage and steps through the matches, handing out the current
 * match as a PDFTextSelection. An instance either wraps a search handle already created by
 * PDFTextPage.startSearch, or is built from a text page and gets its handle from its own
 * startSearch. Only the second form can restart a search, since the first has no text page and
 * throws 9999 there. findNext, findPrev and getSelection all need a live search handle.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class PDFTextSearch
{
	public static final int FLAG_MATCHCASE = 0x0001;

	public static final int FLAG_MATCHWHOLEWORD = 0x0002;
	
	public static final int FLAG_CONSECUTIVE = 0x0004;

	private PDFTextPage mTextPage = null;

	private long mTextSearchHandle = 0;

	protected PDFTextSearch(long search_handle) {
		mTextSearchHandle = search_handle;
	}

	protected native int Na_startSearch(long pagehandle, String findwhat,
			int lookup_flags, int start_index, Long handle_ref);

	protected native int Na_release(long handle);

	protected native int Na_findText(long handle, boolean isForward,
			Integer ret);

	protected native int Na_getSelection(long handle, Long textselect);

	/**
	 * The search handle stays zero until startSearch succeeds.
	 */
	public PDFTextSearch(PDFTextPage textpage) {
		mTextPage = textpage;
	}

	public long getHandle() {
		return mTextSearchHandle;
	}

	public boolean startSearch(String findwhat, int lookup_flags,
			int start_index) throws PDFException {
		if (mTextPage == null) {
			throw new PDFException(9999);
		}
		if (findwhat == null || findwhat.trim().length() == 0
				|| lookup_flags < 0 || lookup_flags > 7) {
			throw new PDFException(-9);
		}
		// -1 is accepted as a start index; a lower value returns false without a native call.
		if (start_index < -1) {
			return false;
		}

		Long handle_ref = new Long(0);

		int iErr = Na_startSearch(mTextPage.getHandle(), findwhat,
				lookup_flags, start_index, handle_ref);

		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}
		if (iErr == -14) {
			return false;
		}
		// The old search is released only after the new one has succeeded, so a failed or -14
		// restart keeps the previous search in place; the result of this release is ignored.
		if (mTextSearchHandle != 0) {
			Na_release(mTextSearchHandle);
		}
		mTextSearchHandle = handle_ref;
		return true;
	}

	public void release() throws PDFException {

		if (mTextSearchHandle == 0) {
			throw new PDFException(9999);
		}
		int iErr = Na_release(mTextSearchHandle);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}
		mTextSearchHandle = 0;
	}

	public boolean findNext() throws PDFException {
		if (mTextSearchHandle == 0) {
			throw new PDFException(9999);
		}
		Integer index_ref = new Integer(0);

		// Na_findText signals a match by leaving a nonzero value in index_ref; true selects the
		// forward direction.
		int iErr = Na_findText(mTextSearchHandle, true, index_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return index_ref == 0 ? false : true;
	}

	public boolean findPrev() throws PDFException {
		if (mTextSearchHandle == 0) {
			throw new PDFException(9999);
		}
		Integer index_ref = new Integer(0);

		int iErr = Na_findText(mTextSearchHandle, false, index_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return index_ref != 0 ? true : false;
	}

	public PDFTextSelection getSelection() throws PDFException {
		if (mTextSearchHandle == 0) {
			throw new PDFException(9999);
		}

		Long textselect_ref = new Long(0);
		int iErr = Na_getSelection(mTextSearchHandle, textselect_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return new PDFTextSelection(textselect_ref);
	}

}
