/*
 * Wraps another drawable and draws only one band of it, either a vertical strip or a horizontal
 * strip, shifted so the band starts at the canvas origin. `size` gives where the band starts and
 * `fraction` gives how wide it is, both as fractions of the bounds. The setters change them and
 * trigger a redraw. Alpha, color filter, intrinsic size, bounds and the child's invalidation and
 * scheduling requests are all passed through to the wrapped drawable.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ClippedDrawable extends Drawable implements Drawable.Callback {
   private final Drawable start;
   private float size;
   private float fraction;
   private boolean horizontal;

   /**
    * The second argument goes into `size` and the third into `fraction`. Registering as the
    * child's callback lets its invalidations reach this drawable's host.
    */
   ClippedDrawable(Drawable paramDrawable, float start, float size, boolean horizontal)
   {
      if(paramDrawable != null) {
         paramDrawable.setCallback(this);
      }
      this.start = paramDrawable;
      this.size = start;
      this.fraction = size;
      this.horizontal = horizontal;
   }

   public void draw(Canvas canvas)
   {
      Rect r = getBounds();
      int iw = r.width();
      int ih = r.height();
      int top = 0;
      int left = 0;

      // With width 200, size 0.25 and fraction 0.5, left is 50 and iw is ceil(0.75*200) = 150.
      // After translating by -50, the clip (50,0,150,h) is measured in the shifted space, so child
      // pixels 50..150 are drawn at canvas 0..100.
      if (horizontal)
      {
         left = (int) Math.floor(size * iw);
         iw = (int) Math.ceil((size + fraction) * iw);
      }
      else
      {
         top = (int)Math.floor(size * ih);
         ih = (int)Math.ceil((size + fraction) * ih);
      }

      canvas.translate(-1 * left, -1 * top);
      canvas.clipRect(left, top, iw, ih);
      if(start != null) start.draw(canvas);
      else Log.e("PID", "Full image is null");
   }

   public void setAlpha(int alpha)
   {
      if(start != null) start.setAlpha(alpha);
   }

   public void setColorFilter(ColorFilter colorFilter)
   {
      if(start != null) start.setColorFilter(colorFilter);
   }

   public int getOpacity()
   {
      return -1;
   }

   @Override
   public int getIntrinsicHeight()
   {
      return start != null ? start.getIntrinsicHeight() : super.getIntrinsicHeight();
   }

   @Override
   public int getIntrinsicWidth()
   {
      return start != null ? start.getIntrinsicWidth() : super.getIntrinsicWidth();
   }

   @Override
   public void setBounds(Rect rect)
   {
      if(start != null) start.setBounds(rect);
      else super.setBounds(rect);
   }

   @Override
   public void invalidateDrawable(Drawable drawable)
   {
      invalidateSelf();
   }

   @Override
   public void scheduleDrawable(Drawable drawable, Runnable runnable, long l)
   {
      scheduleSelf(runnable, l);
   }

   @Override
   public void unscheduleDrawable(Drawable drawable, Runnable runnable)
   {
      unscheduleSelf(runnable);
   }

   @Override
   protected void onBoundsChange(Rect bounds) {
      if(start != null) start.setBounds(bounds);
      super.onBoundsChange(bounds);
   }

   /**
    * Writes `size`, the band's start fraction, not its width. The width is set through setSize,
    * which writes `fraction`.
    */
   public void setStart(float s)
   {
      this.size = s;
      invalidateSelf();
   }

   public void setSize(float size)
   {
      this.fraction = size;
      invalidateSelf();
   }

   public void setHorizontal(boolean s)
   {
      this.horizontal = s;
      invalidateSelf();
   }
}
