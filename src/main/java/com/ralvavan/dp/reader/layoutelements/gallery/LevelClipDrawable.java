/*
 * Base for bitmap drawables that show only the part of their bitmap chosen by the drawable level:
 * draw saves the canvas, lets the subclass clip it, draws the bitmap and restores. Left-gravity
 * bounds are cached in mBounds and worked out again only after a bounds change.
 */
package com.ralvavan.dp.reader.layoutelements.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

public abstract class LevelClipDrawable extends BitmapDrawable
{
	protected Rect mBounds = new Rect();
	protected boolean mDirty = true;

	public LevelClipDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (mDirty)
		{
			Gravity.apply(
					Gravity.LEFT,
					getIntrinsicWidth(),
					getIntrinsicHeight(),
					getBounds(),
					mBounds);
			mDirty = false;
		}

		canvas.save(Canvas.CLIP_SAVE_FLAG);

		clip(canvas);

		// draw the bitmap.
		super.draw(canvas);

		canvas.restore();
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		// Returning true tells the framework that the appearance changed.
		invalidateSelf();
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		mDirty = true;
	}

	protected abstract void clip(Canvas canvas);
}
