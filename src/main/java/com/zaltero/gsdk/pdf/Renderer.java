package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Renderer - the target a page is rendered into: a bitmap. The SDK refers to it by its handle.
 */
public class Renderer {
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	private long mHandle;
	private Bitmap mBitmap;

	private Renderer(Bitmap bitmap) {
		mHandle = sNextHandle.getAndIncrement();
		mBitmap = bitmap;
	}

	/**
	 * Create a renderer drawing into a bitmap.
	 *
	 * @param bitmap [in] A mutable bitmap.
	 * @return The renderer.
	 * @throws PDFException -9 for a null or immutable bitmap.
	 */
	public static Renderer create(Bitmap bitmap) throws PDFException {
		if (bitmap == null || !bitmap.isMutable()) {
			throw new PDFException(-9);
		}
		return new Renderer(bitmap);
	}

	public long getHandle() {
		return mHandle;
	}

	/**
	 * Release the renderer; its handle becomes 0.
	 */
	public void release() throws PDFException {
		mHandle = 0;
		mBitmap = null;
	}
}
