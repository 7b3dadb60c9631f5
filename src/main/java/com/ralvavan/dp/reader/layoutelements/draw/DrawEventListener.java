/*
 * Routes gestures from the event well to a DrawLayoutElement, converting each point to
 * element-local pixels. OnDown with the brush or eraser starts a stroke, horizontal scrolls extend
 * it while isDrawing is set, and TouchUp or a Scale gesture ends it. Single taps stamp with brush
 * or eraser or run a fill at the tap. isDrawing and the screen offset are shared with
 * onHorizontalScroll, so a scroll draws only after an OnDown that updateStroke accepted.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.DispatchResult;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Tool;
import com.ralvavan.utils.DeviceUtils;

/**
 * Event listener specific for draw layout element
 */
public class DrawEventListener extends LayoutElementEventWellListener<DrawLayoutElement>
{
   private boolean isDrawing = false;
   private int[] screenOffset = new int[2];
   private Point2 localPoint = new Point2();

   public DrawEventListener(DrawLayoutElement element)
   {
      super(element);
   }

   @Override
   public boolean onGestureEnd(GestureType t, Direction d)
   {
      return false;
   }

   @Override
   public boolean onGestureAt(ITouchEventWell.GestureType t, ITouchEventWell.Direction d, Point2 p)
   {
      boolean handleResult = super.onGestureAt(t, d, p) && getLayoutElement().getVisibility() == View.VISIBLE;

      if (handleResult)
      {
         // toLocal event location
         layoutElement.getLocationOnScreen(screenOffset);
         toLocal(p);

         // When isOutsideView reports true the gesture is declined before any tool handling.
         if (isOutsideView())
         {
            return false;
         } else
         if (t == GestureType.Scale)
         {
            // Scaling cancels the current stroke and reports the gesture as unhandled.
            isDrawing = false;
            layoutElement.invalidateAll();
            handleResult = false;
         } else
         //
         // start, draw or end brush or eraser draw
         if (t == GestureType.OnDown && isDrawingTool())
         {
            // updateStroke decides whether a stroke started; its result becomes both the drawing
            // flag and the handled result.
            isDrawing = layoutElement.updateStroke(localPoint);
            handleResult = isDrawing;
         } else
         {
            // event will "drawStamp" according touch position
            if (t == GestureType.SingleTapUp)
            {
               // Tools other than the three listed do nothing on a tap.
               switch (layoutElement.getTool())
               {
                  case BRUSH:
                  case ERASER:
                     layoutElement.drawStamp(localPoint);
                     break;
                  case FILL:
                     layoutElement.handleEvent(localPoint);
                     break;
               }
            } else
               // event will end stroke
               if (t == GestureType.TouchUp)
               {
                  layoutElement.invalidateAll();
                  isDrawing = false;
               }
         }
      }
      return handleResult;
   }

   @Override
   public DispatchResult onHorizontalScroll(MotionEvent e1, float distanceY)
   {
      // draw stroke in parallel since onTouch detected
      if (isDrawing)
      {
         if (isDrawingTool())
         {
            // Uses the screen offset captured at the last onGestureAt; it is not refreshed during
            // a stroke.
            setLocalPoint(e1.getX(), e1.getY());
            layoutElement.drawStrokeSegment(localPoint);
         }
      }

      // handle
      return DispatchResult.Handled;
   }

   private void toLocal(Point2 p)
   {
      setLocalPoint(p.x, p.y);
   }

   private void setLocalPoint(double x, double y)
   {
      localPoint.x = (int)(x - screenOffset[0]);
      localPoint.y = (int)(y - screenOffset[1]);
   }

   private boolean isOutsideView()
   {
      // only checked while the parent is scaled
      if (layoutElement.getParentScale() != 1)
      {
         Point screenSize = DeviceUtils.getDisplaySize(layoutElement.getContext());
         // True only when the parent scale differs from 1 and overlapPercent of the screen
         // rectangle with the element rectangle exceeds 95.
         Rect screenRect = new Rect(layoutElement.getBounds().origin.x - screenOffset[0], layoutElement.getBounds().origin.y - screenOffset[1], screenSize.x, screenSize.y);
         Rect leRect = new Rect(layoutElement.getBounds().origin.x, layoutElement.getBounds().origin.y, layoutElement.getWidth(), layoutElement.getHeight());
         double overlap = screenRect.overlapPercent(leRect);
         return overlap > 95;
      }
      return false;
   }

   private boolean isDrawingTool()
   {
      return layoutElement.getTool() == Tool.BRUSH || layoutElement.getTool() == Tool.ERASER;
   }
}
