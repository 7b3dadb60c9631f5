/*
 * Draws the bitmap cut at an x position taken from the drawable level, with a vertical line along
 * that cut edge.
 */
package com.ralvavan.dp.reader.layoutelements.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LeftClipLineDrawable extends LevelClipDrawable
{

	private int lineX;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	LeftClipLineDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// lineX is set by clip inside super.draw, so the line must be drawn afterwards, once the
		// clip is restored.
		canvas.drawLine(lineX, mBounds.top, lineX, mBounds.bottom, linePaint);
	}

	@Override
	protected void clip(Canvas canvas)
	{
		// Level runs 0 to 10000, so right 200 at level 5000 gives 100.
		lineX = (int) (mBounds.right * (getLevel() / 10000.0f));
		canvas.clipRect(mBounds.left, mBounds.top, lineX, mBounds.bottom);
	}
}
