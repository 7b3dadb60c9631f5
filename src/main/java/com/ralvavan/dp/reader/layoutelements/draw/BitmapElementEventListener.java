/*
 * Turns confirmed single taps on a visible BitmapLayoutElement into a color pick. The screen point
 * is shifted by the element's on-screen position into element-local pixels and handed to
 * pickColorAt; other gestures only report the base class result.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;

public class BitmapElementEventListener extends LayoutElementEventWellListener<BitmapLayoutElement>
{
   public BitmapElementEventListener(BitmapLayoutElement element)
   {
      super(element);
   }

   /**
    * Filled by getLocationOnScreen before each conversion with the element's left and top on
    * screen.
    */
   private int[] screenOffset = new int[2];
   private Point2 touchPoint = new Point2();

   @Override
   public boolean onGestureEnd(GestureType t, Direction d)
   {
      return false;
   }

   @Override
   public boolean onGestureAt(ITouchEventWell.GestureType t, ITouchEventWell.Direction d, Point2 p)
   {
      // True only when the base class accepts the gesture and the element is visible; this value
      // is returned for every gesture type, not only taps.
      boolean handleResult = super.onGestureAt(t, d, p) && getLayoutElement().getVisibility() == View.VISIBLE;

      if (handleResult)
      {
         if (t == GestureType.SingleTapUpConfirmed)
         {
            // toLocal event location
            layoutElement.getLocationOnScreen(screenOffset);
            toLocal(p);
            getLayoutElement().pickColorAt((int)touchPoint.x, (int)touchPoint.y);
         }
      }
      return handleResult;
   }

   private void toLocal(Point2 p)
   {
      setLocalPoint(p.x, p.y);
   }

   private void setLocalPoint(double x, double y)
   {
      // Example: a tap at screen (250.6, 410.2) on an element placed at (100, 300) gives local
      // (150, 110), with fractions truncated.
      touchPoint.x = (int)(x - screenOffset[0]);
      touchPoint.y = (int)(y - screenOffset[1]);
   }
}
