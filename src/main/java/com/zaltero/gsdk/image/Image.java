package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

/**
 * Image - an image put into a page object or a widget icon: either an Android bitmap, or an image
 * file decoded by the native layer (then bound to its native handle).
 */
public class Image {
	private long mHandle = 0;
	private Bitmap mBitmap;

	public Image(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public boolean isAndroidBitmap() {
		return mBitmap != null;
	}

	public Bitmap getCurrentFrameBitmap() {
		return mBitmap;
	}

	public long getHandle() {
		return mHandle;
	}
}
