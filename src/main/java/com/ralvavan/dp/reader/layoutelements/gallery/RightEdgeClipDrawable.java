/*
 * Shows only the bitmap right of the level-derived x, starting 3 pixels to its left; for example,
 * right 200 at level 5000 clips from x 97.
 */
package com.ralvavan.dp.reader.layoutelements.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class RightEdgeClipDrawable extends LevelClipDrawable
{
	RightEdgeClipDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}

	@Override
	protected void clip(Canvas canvas)
	{
		canvas.clipRect(
				(int) (mBounds.right * (getLevel() / 10000.0f)) - 3,
				mBounds.top,
				mBounds.right,
				mBounds.bottom);
	}
}
