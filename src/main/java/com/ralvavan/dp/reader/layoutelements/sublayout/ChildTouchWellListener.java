/*
 * Routes gestures of a SubLayoutElement to child ITouchEventWell instances registered through
 * addTouchWell, asking them in list order. onGestureAt asks the inherited listener first and polls
 * children only if it intercepts. The child that takes a horizontal or vertical scroll is
 * remembered in horizontalWell or verticalWell. Later scroll, fling and gesture-end calls go to
 * that child first, and a scroll's end clears it. onGestureAt must therefore come before those
 * calls for routing to reach the same child. Child polling in onGestureAt, onFling and the scroll
 * fallback requires the description's getAllowChildTouch to be non-zero, and scale is passed to
 * the current container's listener when zoom is also enabled.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.DispatchResult;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;

import java.util.ArrayList;
import java.util.List;

public class ChildTouchWellListener extends LayoutElementEventWellListener<SubLayoutElement>
{
        
    public ChildTouchWellListener(SubLayoutElement layoutElement)
    {
        super(layoutElement);
    }


    /**
     * Order matters: the first well that accepts wins, and addTouchWell can put a well at the
     * front.
     */
    List<ITouchEventWell> touchWells = new ArrayList<ITouchEventWell>();

    /**
     * The children that accepted the current horizontal and vertical scrolls; each is cleared when
     * its scroll type ends in onGestureEnd.
     */
    private ITouchEventWell horizontalWell, verticalWell;

    /**
     * Permet de faire un filtre sur le touch. Pour cela, parcourt toutes les ITouchEventWell (voir addTouchWell) et demande a chacune si elle veut
     * traiter les données
     * 
     * @param gestureType
     * @param direction
     * @param point
     * @return true si l'evenement a été intercepté
     */
    @Override
    public boolean onGestureAt(GestureType gestureType, Direction direction, Point2 point)
    {
        // If the inherited listener does not intercept, false is returned without asking any
        // child.
        boolean intercept = super.onGestureAt(gestureType, direction, point);
        if (intercept)
        {
            // si enfants alors on regarde si l'enfant veut pas traiter l'évenement
            intercept = false;
            for (int i = 0; !intercept && i < touchWells.size(); i++)
            {
                ITouchEventWell iTouchEventWell = touchWells.get(i);
                
                // With getAllowChildTouch equal to zero no child is asked, and intercept stays
                // false unless the Scale rule sets it.
                if (getLayoutElement().getLayoutElementDescription().getAllowChildTouch() != 0)
                {
                    intercept = iTouchEventWell.onGestureAt(gestureType, direction, point);
                    
                    if (intercept)
                    {
                        if (gestureType == GestureType.ScrollHorizontal)
                        {
                            horizontalWell = iTouchEventWell;
                        }
                        
                        if (gestureType == GestureType.ScrollVertical)
                        {
                            verticalWell = iTouchEventWell;
                        }
                        
                    }
                }
            }
            
            if (gestureType == GestureType.Fling)
            {
                // A fling is claimed when one child holds both a horizontal and a vertical scroll
                // that has not yet ended; two different holders, or none, leave the children's
                // answer unchanged.
                if (horizontalWell == verticalWell && horizontalWell != null)
                {
                  
                    intercept = true;
                }
            }
  
            if (gestureType.equals(GestureType.DoubleTap))
            {
             
            }
            
            if (gestureType.equals(GestureType.Scale))
            {
                // When no child took the scale, intercept becomes true only if child touch is
                // allowed and zoom is enabled, the same test onScale applies.
                if (!intercept)
                {
                    if (!(getLayoutElement().getLayoutElementDescription().getAllowChildTouch() != 0 && getLayoutElement()
                            .getLayoutElementDescription().isZoomEnabled()))
                    {
                        intercept = false;
                    }
                    else
                    {
                        intercept = true;
                    }
                }
            }
        }
        return intercept;
    }

    /**
     * Effectue la validation de l'action sur le bon layout element (celui ayant déclenché HandleTouch() )
     */
    @Override
    public boolean onGestureEnd(GestureType gestureType, Direction direction)
    {
        boolean validate = false;

        // A scroll end goes to the remembered well and clears it; any other gesture, or a scroll
        // with no remembered well, is offered to children in order until one returns true.
        if (gestureType == GestureType.ScrollHorizontal && horizontalWell != null)
        {
            validate = horizontalWell.onGestureEnd(gestureType, direction);
            horizontalWell = null;

        }
        else if (gestureType == GestureType.ScrollVertical && verticalWell != null)
        {
            validate = verticalWell.onGestureEnd(gestureType, direction);
            verticalWell = null;

        }
        else
        {
            int i = 0;
            while (!validate && i < touchWells.size())
            {
                validate = touchWells.get(i).onGestureEnd(gestureType, direction);
                i++;
            }
        }

        return validate;
    }

    @Override
    public DispatchResult onHorizontalScroll(MotionEvent originalEvent, float delta)
    {
        // A delta of zero or more tests Left, and a negative delta tests Right.
        Direction directionToTest = Direction.Left;

        if (delta < 0)
        {
            directionToTest = Direction.Right;
        }

        DispatchResult result = DispatchResult.NotHandled;
        if (horizontalWell != null)
        {
            // onGestureCancel is used as the question of whether the well accepts this direction;
            // if the remembered well refuses, the result stays NotHandled and no other child is
            // tried.
            if (horizontalWell.onGestureCancel(GestureType.ScrollHorizontal, directionToTest))
            {
                result = horizontalWell.onHorizontalScroll(originalEvent, delta);
            }
        }
        else
        {
            // With no remembered well, the first child to accept gets the scroll, but it is not
            // stored in horizontalWell.
            if (getLayoutElement().getLayoutElementDescription().getAllowChildTouch() != 0)
            {
                boolean foundWell = false;

                int i = 0;
                while (!foundWell && i < touchWells.size())
                {
                    ITouchEventWell iTouchEventWell = touchWells.get(i);

                    foundWell = iTouchEventWell.onGestureCancel(GestureType.ScrollHorizontal, directionToTest);
                    if (foundWell)
                    {
                        result = iTouchEventWell.onHorizontalScroll(originalEvent, delta);
                    }
                    i++;
                }
            }
        }

        return result;
    }

    @Override
    public DispatchResult onVerticalScroll(MotionEvent originalEvent, float delta)
    {
        // A delta of zero or more tests Top, and a negative delta tests Bottom.
        Direction directionToTest = Direction.Top;

        if (delta < 0)
        {
            directionToTest = Direction.Bottom;
        }

        DispatchResult result = DispatchResult.NotHandled;
        if (verticalWell != null)
        {
            if (verticalWell.onGestureCancel(GestureType.ScrollVertical, directionToTest))
            {
                result = verticalWell.onVerticalScroll(originalEvent, delta);
            }
        }
        else
        {
            if (getLayoutElement().getLayoutElementDescription().getAllowChildTouch() != 0)
            {
                boolean foundWell = false;

                int i = 0;
                while (!foundWell && i < touchWells.size())
                {
                    ITouchEventWell iTouchEventWell = touchWells.get(i);

                    foundWell = iTouchEventWell.onGestureCancel(GestureType.ScrollVertical, directionToTest);
                    if (foundWell)
                    {
                        result = iTouchEventWell.onVerticalScroll(originalEvent, delta);
                    }
                    i++;
                }
            }
        }

        return result;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        boolean result = false;
        
        if (getLayoutElement().getLayoutElementDescription().getAllowChildTouch() != 0)
        {
            // The horizontal holder takes precedence, and only velocities are passed on, with null
            // motion events.
            if (horizontalWell != null)
            {
                result = horizontalWell.onFling(null, null, velocityX, velocityY);
            }
            else if (verticalWell != null)
            {
                result = verticalWell.onFling(null, null, velocityX, velocityY);
            }
        }
        
        return result;
    }

    @Override
    public DispatchResult onScale(float rotation, float xCenter, float yCenter)
    {
        // The default here is DispatchNotHandled, unlike the NotHandled default of the scroll
        // methods.
        DispatchResult result = DispatchResult.DispatchNotHandled;

        if (getLayoutElement().getLayoutElementDescription().getAllowChildTouch() != 0)
        {
            if (getLayoutElement().getLayoutElementDescription().isZoomEnabled())
            {
                // Scale goes to the current layout container's listener, not to any child well.
                result = getLayoutElement().getCurrentLayoutContainer().getEventWellListener()
                        .onScale(rotation, xCenter, yCenter);
            }
        }

        return result;
    }

    /**
     * Ajoute une ITouchEventWell dans le sublayout.
     * 
     * @param touchWell
     * @param atStart : Ajout au debut? (cf. add(int index, Object object))
     */
    public void addTouchWell(ITouchEventWell touchWell, boolean atStart)
    {
        // A well already in the list is ignored; otherwise atStart puts it first, so it is asked
        // before those added earlier.
        if (!touchWells.contains(touchWell))
        {
            if (atStart)
            {
                touchWells.add(0, touchWell);
            }
            else
            {
                touchWells.add(touchWell);
            }
        }
    }

    public void removeTouchWell(ITouchEventWell touchWell)
    {
        // Removing a well does not clear horizontalWell or verticalWell, so a removed well can
        // still receive the rest of a gesture it took.
        if (touchWells.contains(touchWell))
        {
            touchWells.remove(touchWell);
        }
    }

    @Override
    public boolean onGestureCancel(GestureType gestureType, Direction direction)
    {
        // Always accepting means any caller that uses onGestureCancel as a test, as this class
        // does with its children, sees this listener accept every gesture and direction.
        return true;
    }
    
    /**
     * TOUCH EVENT FROM BASEVIEW
     */
    
    public boolean touchEventFromBase(GestureType gestureType, final Direction direction, Point2 point)
    {
        // Returns only the inherited decision and asks none of the child wells.
        return super.onGestureAt(gestureType, direction, point);
    }
}
