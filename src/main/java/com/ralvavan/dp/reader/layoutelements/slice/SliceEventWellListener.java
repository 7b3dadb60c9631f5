/*
 * Routes touch gestures to a SliceLayoutElement. A single tap goes to the element's handleEvent, a
 * double tap is swallowed without effect, and any other gesture is reported as not handled.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class SliceEventWellListener extends LayoutElementEventWellListener<SliceLayoutElement> {
   public SliceEventWellListener(SliceLayoutElement element)
   {
      super(element);
   }

   @Override
   public boolean onGestureCancel(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction)
   {
      return false;
   }

   @Override
   public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 where)
   {
      // Only gestures the base listener accepted are considered here. A double tap is consumed
      // without effect, a single tap forwards its point to the element, and anything else returns
      // false.
      boolean done = super.onGestureAt(gestureType, direction, where);
      if(done == true)
      {
         done = false;
         if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap))
         {
            done = true;
         }
         else if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUp))
         {
            getLayoutElement().handleEvent(where);
            done = true;
         }
      }
      return done;
   }
}
