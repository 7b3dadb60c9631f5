/*
 * Wraps a native text-page handle built from a PDFPage and provides character counting, text
 * extraction, hit testing, link extraction, search, selection and export over it. Each instance
 * method except getHandle first checks that the handle is nonzero and throws PDFException(9999) if
 * it is not. It then validates arguments, throwing -9 or returning a sentinel, calls its Na_
 * counterpart, and turns a nonzero native result into a PDFException. Several methods treat -14 as
 * a non-failure and map it to null or to the value left in the out parameter. Results that are
 * native objects come back as handles in a fresh Long and are wrapped in PDFTextLink,
 * PDFTextSearch or PDFTextSelection.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

public class PDFTextPage {
	public final static int CHARSTATE_NORMAL = 1;

	public final static int CHARSTATE_GENERATED = 2;

	public final static int CHARSTATE_NONUNICODE = 3;

	public final static int TEXT_PARSEOPTION_STREAMORDER = 0x0001;

	public final static int TEXT_PARSEOPTION_OUTPUTHYPHEN = 0x0002;

	public final static int TEXTDIRECTION_RIGHT = 1;

	public final static int TEXTDIRECTION_LEFT = -TEXTDIRECTION_RIGHT;

	public final static int TEXTDIRECTION_DOWN = 2;

	public final static int TEXTDIRECTION_UP = -TEXTDIRECTION_DOWN;


	/**
	 * Zero means never created or already released, and every guard below tests for it.
	 */
	private long mTextPageHandle = 0;

	protected PDFTextPage(long handle) {
		mTextPageHandle = handle;
	}

	public long getHandle() {
		return mTextPageHandle;
	}

	/**
	 * The native calls return an int result code and hand data back through the boxed out
	 * parameters, so each caller allocates a fresh Integer or Long per call.
	 */
	protected static native int Na_create(long page_handle, Long handle_ref);

	private static native int Na_create(long page_handle, int flag, Long handle_ref);

	protected native int Na_release(long handle);

	protected native int Na_countChars(long handle, Integer cnt_ref);

	protected native String Na_getChars(long handle, int start_index, int count,
			Integer ret_ref);

	protected native int Na_getCharIndexAtPos(long handle, float x, float y,
			float xy_tolerance, Integer index_ref);

	protected native int Na_getNextCharIndexByDirection(long handle,
			int char_index, int direction, Integer index_ref);

	protected native int Na_extractLinks(long handle, Long textlink_ref);

	protected native int Na_exportToFile(long handle, long file_handle);

	protected native int Na_startSearch(long handle, String key_word,
			int lookup_flags, int start_index, Long handle_ref);

	protected native int Na_selectByRange(long handle, int char_start_index,
			int char_count, Long handle_ref);

	protected native int Na_selectByRectangle(long handle, RectF rect,
			Long handle_ref);

	protected native int Na_getCharInfo(long handle, int char_index,
			CharInfo char_info);

	public static PDFTextPage create(PDFPage page) throws PDFException {

		if (page == null || page.getHandle() == 0) {
			throw new PDFException(-9);
		}
		// The fresh Long carries the new handle back from Na_create and is unboxed into the
		// constructor's long parameter.
		Long handle_ref = new Long(0);

		int iErr = Na_create(page.getHandle(), handle_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return new PDFTextPage(handle_ref);
	}

	public static PDFTextPage create(PDFPage page, int flag) throws PDFException {

		if (page == null || 0 == page.getHandle()) {
			throw new PDFException(-9);
		}

		// The allowed flags are combinations of the two parse options, 0 to 3; for example 3 asks
		// for stream order plus hyphen output, while 4 or -1 is rejected with -9.
		if (flag < 0
				|| flag > (TEXT_PARSEOPTION_STREAMORDER | TEXT_PARSEOPTION_OUTPUTHYPHEN)) {
			throw new PDFException(-9);
		}

		Long handle_ref = new Long(0);

		int iErr = Na_create(page.getHandle(), flag, handle_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return new PDFTextPage(handle_ref);

	}

	public void release() throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		int iErr = Na_release(mTextPageHandle);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}
		// The handle is cleared only after the native release succeeds, so a failed release leaves
		// it in place for another attempt.
		mTextPageHandle = 0;
	}

	public int countChars() throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		// The value starts at -1, and the result is whatever Na_countChars leaves in it, unboxed.
		Integer cnt_ref = new Integer(-1);

		int iErr = Na_countChars(mTextPageHandle, cnt_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return cnt_ref;

	}

	public String getChars(int char_start_index, int char_count)
			throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		// A count of -1 is passed through to the native call; a lower count or a negative start
		// returns null without a native call.
		if (char_start_index < 0 || char_count < -1) {
			return null;
		}
		String ret_ref = null;
		Integer errorCode = new Integer(0);
		ret_ref = Na_getChars(mTextPageHandle, char_start_index, char_count,
				errorCode);
		// The native side reports its error through errorCode rather than a return value; on -14
		// the string, possibly null, is still returned.
		if (errorCode != 0 && errorCode != -14) {
			throw new PDFException(errorCode);
		}

		return ret_ref;
	}

	public int getCharIndexAtPos(float x, float y, float xy_tolerance)
			throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		if (xy_tolerance < 0) {
			throw new PDFException(-9);
		}
		Integer index_ref = new Integer(-1);
		int iErr = Na_getCharIndexAtPos(mTextPageHandle, x, y, xy_tolerance,
				index_ref);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}

		return index_ref;
	}

	public int getNextCharIndexByDirection(int char_index, int direction)
			throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		// Only the four TEXTDIRECTION constants, -2, -1, 1 and 2, get past this check.
		if (direction == 0 || direction < TEXTDIRECTION_UP
				|| direction > TEXTDIRECTION_DOWN) {
			throw new PDFException(-9);
		}
		if (char_index < 0) {
			// A negative index gets -3 back without a native call, which is the same value
			// index_ref starts with.
			return -3;
		}
		Integer index_ref = new Integer(-3);
		int iErr = Na_getNextCharIndexByDirection(mTextPageHandle, char_index,
				direction, index_ref);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}
		return index_ref;
	}

	public PDFTextLink extractLinks() throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		Long textlink_ref = new Long(0);
		int iErr = Na_extractLinks(mTextPageHandle, textlink_ref);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}

		// On -14 the result is null rather than a link object.
		return iErr == -14 ? null : new PDFTextLink(
				textlink_ref);
	}

	public PDFTextSearch startSearch(String findWhat, int lookup_flags,
			int start_index) throws PDFException {
		if (0 == mTextPageHandle) {
			throw new PDFException(9999);
		}
		// lookup_flags may combine the three PDFTextSearch flags (1, 2 and 4), so the upper bound
		// is 7; a blank or whitespace-only keyword is rejected.
		if (findWhat == null || findWhat.trim().length() == 0
				|| lookup_flags < 0 || lookup_flags > 7) {
			throw new PDFException(-9);
		}
		// -1 is accepted as a start index; any lower value returns null.
		if (start_index < -1) {
			return null;
		}
		Long handle_ref = new Long(0);
		int iErr = Na_startSearch(mTextPageHandle, findWhat, lookup_flags,
				start_index, handle_ref);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}
		if (iErr == -14) {
			return null;
		}
		return new PDFTextSearch(handle_ref);

	}

	public void exportToFile(FileHandler fileHandler) throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		// Both the text page and the file must have live native handles.
		if (fileHandler == null || fileHandler.getHandle() == 0) {
			throw new PDFException(-9);
		}
		int iErr = Na_exportToFile(mTextPageHandle, fileHandler.getHandle());
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

	}

	public PDFTextSelection selectByRange(int char_start_index, int char_count)
			throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		// The same range rule as getChars applies: -1 is allowed as a count, while a lower count
		// or a negative start gives null.
		if (char_start_index < 0 || char_count < -1) {
			return null;
		}
		Long handle_ref = new Long(0);
		int iErr = Na_selectByRange(mTextPageHandle, char_start_index,
				char_count, handle_ref);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}

		return iErr == -14 ? null
				: new PDFTextSelection(handle_ref);
	}

	public PDFTextSelection selectByRectangle(RectF rect) throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		if (rect == null) {
			throw new PDFException(-9);
		}
		Long handle_ref = new Long(0);
		int iErr = Na_selectByRectangle(mTextPageHandle, rect, handle_ref);
		// Unlike selectByRange, any nonzero result here throws, -14 included.
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return new PDFTextSelection(handle_ref);
	}

	/**
	 * A plain holder that Na_getCharInfo fills in; fontHandle is the raw handle that getCharInfo
	 * afterwards turns into the font field.
	 */
	public static class CharInfo {
		public Font font = null;

		public int state = 0;

		public float fontSize = 0.0f;

		public float originX = 0.0f;

		public float originY = 0.0f;

		public RectF bbox = new RectF();

		public Matrix matrix = new Matrix();

		protected long fontHandle = 0;

		/**
		 * A zero handle leaves font null.
		 */
		protected void createFont(long handle) {
			if (handle != 0) {
				font = new Font(handle);
			}
		}

	}

	public CharInfo getCharInfo(int index) throws PDFException {
		if (mTextPageHandle == 0) {
			throw new PDFException(9999);
		}
		if (index < 0) {
			return null;
		}
		CharInfo char_info = new CharInfo();

		int iErr = Na_getCharInfo(mTextPageHandle, index, char_info);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}
		if (iErr == -14) {
			return null;
		}
		// The Font wrapper is built here from the handle the native call stored in fontHandle; a
		// character with no font handle keeps font null.
		char_info.createFont(char_info.fontHandle);

		return char_info;
	}

}
