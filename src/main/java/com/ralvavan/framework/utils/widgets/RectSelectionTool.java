package com.ralvavan.framework.utils.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.framework.utils.view.DensityUtils;

/**
 * A view over the screen where the user draws a rectangle: dragging inside the selection moves
 * it, dragging near a corner resizes it. The selection stays inside the available surface; the
 * zone around it is painted with the out-painting colour, and the listener draws the selection
 * itself.
 */
@SuppressLint("ViewConstructor")
public class RectSelectionTool extends View
{
    /**
     * Draws the selection (its frame, handles...).
     */
    public interface SelectionListener
    {
        void onDrawSelection(Canvas canvas, RectF selection);

        /** The selection is being dragged: the menu steps aside. */
        void hideMenu();

        /** The drag has ended: the menu comes back. */
        void showMenu();
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final SelectionListener listener;

    private final Rect availableSurface = new Rect();

    private final RectF selection = new RectF();

    private final Paint outPaint = new Paint();

    private final int touchRadius = DensityUtils.dpToPx(24);

    private final int minimumSize = DensityUtils.dpToPx(48);

    private int mode = NONE;

    private float lastX;

    private float lastY;

    /**
     * @param surface : where the selection may lie.
     * @param defaultSelection : the first selection; null for the middle half of the surface.
     * @param listener : draws the selection.
     */
    public RectSelectionTool(Context context, Rect surface, Rect defaultSelection, SelectionListener listener)
    {
        super(context);
        this.listener = listener;
        outPaint.setColor(Color.TRANSPARENT);
        outPaint.setStyle(Paint.Style.FILL);
        availableSurface.set(surface);
        if (defaultSelection != null)
        {
            setSelection(defaultSelection.left, defaultSelection.top, defaultSelection.right, defaultSelection.bottom);
        }
        else
        {
            setSelection(surface.left + surface.width() / 4, surface.top + surface.height() / 4, surface.right - surface.width() / 4,
                    surface.bottom - surface.height() / 4);
        }
    }

    /**
     * Sets the colour painted around the selection.
     */
    public void setOutPaintingZoneColor(int color)
    {
        outPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets where the selection may lie; the selection is brought back inside it.
     */
    public void setAvailableSurface(Rect surface)
    {
        availableSurface.set(surface);
        setSelection(selection.left, selection.top, selection.right, selection.bottom);
    }

    /**
     * Sets the selection, brought back inside the available surface.
     */
    public void setSelection(float left, float top, float right, float bottom)
    {
        selection.set(Math.max(left, availableSurface.left), Math.max(top, availableSurface.top), Math.min(right, availableSurface.right),
                Math.min(bottom, availableSurface.bottom));
        invalidate();
    }

    /**
     * @return the selection, in this view's coordinates.
     */
    public RectF getSelection()
    {
        return selection;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, selection.top, outPaint);
        canvas.drawRect(0, selection.bottom, width, height, outPaint);
        canvas.drawRect(0, selection.top, selection.left, selection.bottom, outPaint);
        canvas.drawRect(selection.right, selection.top, width, selection.bottom, outPaint);
        if (listener != null)
        {
            listener.onDrawSelection(canvas, selection);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mode = hit(x, y);
                lastX = x;
                lastY = y;
                if (mode != NONE)
                {
                    listener.hideMenu();
                }
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                listener.showMenu();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int hit(float x, float y)
    {
        if (near(x, y, selection.left, selection.top))
        {
            return LEFT_TOP;
        }
        if (near(x, y, selection.right, selection.top))
        {
            return RIGHT_TOP;
        }
        if (near(x, y, selection.left, selection.bottom))
        {
            return LEFT_BOTTOM;
        }
        if (near(x, y, selection.right, selection.bottom))
        {
            return RIGHT_BOTTOM;
        }
        return selection.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float cornerX, float cornerY)
    {
        return Math.abs(x - cornerX) <= touchRadius && Math.abs(y - cornerY) <= touchRadius;
    }

    private void drag(float dx, float dy)
    {
        RectF s = selection;
        switch (mode)
        {
            case MOVE:
                // The whole selection moves, stopped at the surface's edges.
                dx = Math.max(availableSurface.left - s.left, Math.min(dx, availableSurface.right - s.right));
                dy = Math.max(availableSurface.top - s.top, Math.min(dy, availableSurface.bottom - s.bottom));
                s.offset(dx, dy);
                break;
            case LEFT_TOP:
                s.left = Math.max(availableSurface.left, Math.min(s.left + dx, s.right - minimumSize));
                s.top = Math.max(availableSurface.top, Math.min(s.top + dy, s.bottom - minimumSize));
                break;
            case RIGHT_TOP:
                s.right = Math.min(availableSurface.right, Math.max(s.right + dx, s.left + minimumSize));
                s.top = Math.max(availableSurface.top, Math.min(s.top + dy, s.bottom - minimumSize));
                break;
            case LEFT_BOTTOM:
                s.left = Math.max(availableSurface.left, Math.min(s.left + dx, s.right - minimumSize));
                s.bottom = Math.min(availableSurface.bottom, Math.max(s.bottom + dy, s.top + minimumSize));
                break;
            case RIGHT_BOTTOM:
                s.right = Math.min(availableSurface.right, Math.max(s.right + dx, s.left + minimumSize));
                s.bottom = Math.min(availableSurface.bottom, Math.max(s.bottom + dy, s.top + minimumSize));
                break;
            default:
                return;
        }
        invalidate();
    }
}
