package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * Line annotation wrapper. All getters accept -14 from native code: the styles and position
 * getters map it to null, while the float, boolean and string getters return whatever the holder
 * or the native result contained.
 */
public class Line extends Markup {
	protected Line(long annotHandle) {
		super(annotHandle);
	}

	/**
	 * Get the endpoint styles of a line.
	 * 
	 * @return String array, Result[0] represent start, result[1] represent end.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public String[] getLineEndingStyles() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// The error code comes back through this holder because the native call's return value is
		// the styles array.
		Integer errorCode = new Integer(0);
		String[] result = Na_getLineEndingStyles(mAnnotHandle,
				errorCode);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		if (errorCode == -14)
			return null;

		return result;
	}

	/**
	 * Set the endpoint styles of a line.
	 * 
	 * @param start
	 *            start point.
	 * @param end
	 *            end point.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setLineEndingStyle(String start, String end)
			throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// Whitespace-only styles count as empty and give -9, but the strings are passed on
		// untrimmed.
		if (start == null || start.trim().length() == 0 || end == null
				|| end.trim().length() == 0)
			throw new PDFException(-9);

		int errorCode = Na_setLineEndingStyles(mAnnotHandle,
				start, end);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get the location of a line.
	 * 
	 * @return PointF array.<code>array[0]</code> start point,
	 *         <code>array[1]</code> end point, or null if it is absent.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public PointF[] getLinePosition() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// The native call fills both points in place. On -14 they are discarded and null is
		// returned.
		PointF start = new PointF(0, 0);
		PointF end = new PointF(0, 0);
		int errorCode = Na_getLinePosition(mAnnotHandle, start, end);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		if (errorCode == -14)
			return null;

		PointF[] result = new PointF[2];
		result[0] = start;
		result[1] = end;

		return result;
	}

	/**
	 * Set the location of a line.
	 * 
	 * @param start
	 *            the start point of the line.
	 * @param end
	 *            the end point of the line.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setLinePosition(PointF start, PointF end) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		if (start == null || end == null)
			throw new PDFException(-9);

		int errorCode = Na_setLinePosition(mAnnotHandle, start, end);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get leader line length of a line.
	 * 
	 * @return leader line length.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public float getLeaderLineLength() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// On -14 the holder's initial 0 is returned, so an absent length reads the same as a zero
		// length.
		Float length = new Float(0);
		int errorCode = Na_getLeaderLineLength(mAnnotHandle, length);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		return length;
	}

	/**
	 * Set leader line length of a line.
	 * 
	 * @param length
	 *            the length of of leader lines in units of text space.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setLeaderLineLength(float length) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// There is no sign check here, so negative lengths are passed through, unlike in the
		// extension and offset setters.
		int errorCode = Na_setLeaderLineLength(mAnnotHandle, length);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get the leader line extension of a line.
	 * 
	 * @return the leader line extension of the line objects.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public float getLeaderLineExtension() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// On -14 the initial 0 is returned, so an absent extension reads as 0.
		Float extension = new Float(0);
		int errorCode = Na_getLeaderLineExtension(mAnnotHandle, extension);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		return extension;
	}

	/**
	 * Set leader line extension of a line.
	 * 
	 * @param length
	 *            the length of of leader lines extension in units of text
	 *            space.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setLeaderLineExtension(float length) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// A negative extension gives -9, and zero is accepted.
		if (length < 0)
			throw new PDFException(-9);

		int errorCode = Na_setLeaderLineExtension(mAnnotHandle, length);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get the leader line offset of a line.
	 * 
	 * @return the leader line offset of the line objects.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public float getLeaderLineOffset() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// On -14 the initial 0 is returned, so an absent offset reads as 0.
		Float offset = new Float(0);
		int errorCode = Na_getLeaderLineOffset(mAnnotHandle, offset);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		return offset;
	}

	/**
	 * Set leader line offset of a line.
	 * 
	 * @param length
	 *            the length of of leader lines offset in units of text space.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setLeaderLineOffset(float length) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// A negative offset gives -9, and zero is accepted.
		if (length < 0)
			throw new PDFException(-9);

		int errorCode = Na_setLeaderLineOffset(mAnnotHandle, length);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get the flags for caption show  .
	 * 
	 * @return whether have content or not.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public boolean hasCaptionContents() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// On -14 the initial false is returned, so an absent caption flag reads as false.
		Boolean result = new Boolean(false);
		int errorCode = Na_hasCaptionContents(mAnnotHandle, result);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		return result;
	}

	/**
	 * Set the flags for caption visibility.
	 * 
	 * @param visible
	 *            whether need to dispaly the caption content.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setCaptionVisibility(boolean visible) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		int errorCode = Na_setCaptionVisibility(mAnnotHandle, visible);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get the caption position.
	 * 
	 * @return the caption position string.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public String getCaptionPosition() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		Integer errorCode = new Integer(0);
		// On -14 the string is returned as the native call produced it, with no mapping to null.
		String result = Na_getCaptionPosition(mAnnotHandle, errorCode);
		if (errorCode != 0
				&& errorCode != -14)
			throw new PDFException(errorCode);

		return result;
	}

	/**
	 * Set caption position string.
	 * 
	 * @param Postion
	 *            the type of position,two options: "Inline","Top".
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setCaptionPosition(String Postion) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// Only the exact, case-sensitive strings "Inline" and "Top" pass. Null also gives -9,
		// because equals is called on the literals.
		if (!"Inline".equals(Postion) && !"Top".equals(Postion))
			throw new PDFException(-9);

		int errorCode = Na_setCaptionPosition(mAnnotHandle, Postion);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Get the Captiontext offset.
	 * 
	 * @return the Captiontext offset.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public float[] getCaptionOffset() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// The holder starts at -1, not 0, so this method throws unless the native call sets it to
		// 0. Unlike the other getters, -14 is thrown here too.
		Integer errorCode = new Integer(-1);
		float[] pos = Na_getCaptionOffset(mAnnotHandle, errorCode);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return pos;
	}

	/**
	 * Set the Captiontext offset.
	 * 
	 * @param x
	 *            the captiontext offset.x.
	 * @param y
	 *            the captiontext offset.y.
	 * @throws PDFException -
	 *             if params are invalid, or the
	 *             annotation has been released.
	 */
	public void setCaptionOffset(float x, float y) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// x and y are passed on without any range check.
		int errorCode = Na_setCaptionOffset(mAnnotHandle, x, y);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	
	/**
	 * Reset the annotation's appearance stream.
	 * @throws PDFException -
	 *             if the annotation has been released, or the reset fails.
	 */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		int error_code = Na_resetAppearance(mAnnotHandle);
		if (error_code != 0)
			throw new PDFException(error_code);
	}
	
	protected native int Na_setLinePosition(long annotHandle,
			PointF start, PointF end);

	protected native int Na_getLeaderLineExtension(long annotHandle,
			Float extension);

	protected native int Na_setLeaderLineExtension(long annotHandle,
			float extension);

	protected native int Na_getLeaderLineLength(long annotHandle, Float length);

	protected native int Na_setLeaderLineLength(long annotHandle, float length);

	protected native int Na_getLinePosition(long annotHandle, PointF start,
			PointF end);

	protected native int Na_setLeaderLineOffset(long annotHandle, float offset);

	protected native int Na_setCaptionPosition(long annotHandle,
			String Position);

	protected native int Na_setCaptionOffset(long annotHandle, float x, float y);

	protected native int Na_getLeaderLineOffset(long annotHandle,
			Float offset);

	protected native float[] Na_getCaptionOffset(long annotHandle,
			Integer errorCode);

	protected native String Na_getCaptionPosition(long annotHandle,
			Integer errorCode);

	protected native int Na_hasCaptionContents(long annotHandle,
			Boolean result);

	protected native int Na_setCaptionVisibility(long annotHandle,
			boolean visible);
}
