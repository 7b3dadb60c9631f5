package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * RenderContext - the settings of a rendering: the page-to-device matrix and the halftone limit.
 * The SDK refers to it by its handle.
 */
public class RenderContext {
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	private long mHandle;
	private final Matrix mMatrix = new Matrix();
	private int mHalftoneLimit = 0;

	private RenderContext() {
		mHandle = sNextHandle.getAndIncrement();
	}

	public static RenderContext create() throws PDFException {
		return new RenderContext();
	}

	public long getHandle() {
		return mHandle;
	}

	/**
	 * Set the matrix that maps page coordinates to device coordinates.
	 *
	 * @throws PDFException 9999 after release, -9 for a null matrix.
	 */
	public void setMatrix(Matrix matrix) throws PDFException {
		if (mHandle == 0) {
			throw new PDFException(9999);
		}
		if (matrix == null) {
			throw new PDFException(-9);
		}
		mMatrix.set(matrix);
	}

	/**
	 * Set the largest image size (in pixels) drawn with halftoning.
	 *
	 * @throws PDFException 9999 after release, -9 for a negative limit.
	 */
	public void setHalftoneLimit(int limit) throws PDFException {
		if (mHandle == 0) {
			throw new PDFException(9999);
		}
		if (limit < 0) {
			throw new PDFException(-9);
		}
		mHalftoneLimit = limit;
	}

	/**
	 * Release the context; its handle becomes 0.
	 */
	public void release() throws PDFException {
		mHandle = 0;
	}
}
