/*
 * Child view that draws one filled path through a list of vertices. setPathPoints and
 * onScaleChanged rebuild the path: each point is multiplied by the owner's bounds width and
 * height, the first becomes a moveTo, the rest become lineTo, and the path is closed. draw then
 * paints it with the paint the owner supplied, and clear resets both.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

/**
 * <p>Class to present the views of a polygon contour, based on points dispatched along the
 * contour of the shape.</p>
 */
public class PolygonView
        extends View {

    //  //////////////////////////////////////
    // MEMBERS
    // //////


    private Paint paint;
    /**
     * Created on the first rebuild and reused afterwards through reset.
     */
    private Path path;

    private List<BorderPoint> points;

    /**
     * Supplies the bounds that scale the points; without a layout container parent no path is
     * built.
     */
    private LayoutElement<? extends LayoutElementDescription> owner;


    //  //////////////////////////////////////
    // INITIALISATION
    // //////


    public PolygonView(Context context, @NonNull LayoutElement<? extends LayoutElementDescription> owner) {

        super(context);
        this.owner = owner;
    }


    //  //////////////////////////////////////
    // PROPERTIES
    // //////


    public Paint getPaint() {

        return paint;
    }

    public void setPaint(Paint paint) {

        this.paint = paint;
    }


    public void setPathPoints(List<BorderPoint> points) {

        this.points = points;
        // The list is stored as passed and the path rebuilt at once.
        rebuildPath();
    }


    //  //////////////////////////////////////
    // ACTION METHODS
    // //////


    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
        // draw path
        if (paint != null && path != null) {

            canvas.drawPath(path, paint);
        }
    }


    public void onScaleChanged(double scale) {

        // Rebuilding reads the owner's bounds again, so the path follows the owner's current size.
        rebuildPath();
    }


    //  //////////////////////////////////////
    // PRIVATE
    // //////


    private void rebuildPath() {

        if (path == null) {

            path = new Path();
        }


        // Reset first, so with no points or no container parent the path stays empty and draws
        // nothing.
        path.reset();

        if (points != null && owner != null && owner.getLayoutContainerParent() != null) {

            // set path Points
            boolean start = true;

            for (BorderPoint point : points) {

                // Points are dropped when the owner has no bounds; the first point that remains
                // starts the path.
                BorderPoint p = transformPoint(point);

                if (p != null) {

                    if (start) {

                        path.moveTo((float) p.pointX, (float) p.pointY);
                        start = false;

                    } else {

                        path.lineTo((float) p.pointX, (float) p.pointY);
                    }
                }
            }

            // Closing joins the last vertex back to the first, so the point list need not repeat
            // it.
            path.close();

            invalidate();
        }
    }

    /**
     * Compute the position and dimensions of the shape, based on the bounds of the Layout Element
     * representing the view
     */
    private BorderPoint transformPoint(BorderPoint p) {

        // Returns null when the owner or its bounds are missing; 0.25, 0.5 with 400x200 bounds
        // gives 100, 100.
        BorderPoint transformedPoint = null;
        if (owner != null) {

            Constants.Rect bounds = owner.getBounds();
            if (bounds != null) {

                transformedPoint = new BorderPoint();
                transformedPoint.pointX = p.pointX * bounds.size.width;
                transformedPoint.pointY = p.pointY * bounds.size.height;
            }
        }

        return transformedPoint;
    }


    public void clear() {

        if (path != null) {

            path.reset();
        }

        if (paint != null) {

            // Reset returns the paint to its defaults and loses the owner's color, which
            // applyStyle sets again.
            paint.reset();
        }
    }

}
