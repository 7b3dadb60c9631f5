/*
 * Draws a filled polygon on a layout element from the vertices in its model description. When the
 * element is shown, scheduleRedraw posts applyStyle to the handler. applyStyle goes on only for a
 * closed description: it copies the model points into BorderPoints and hands them to a child
 * PolygonView, which builds the path, then paints that path in the description color. If the
 * points can't be used, the element's own background takes the color instead. Stopping resets the
 * path and paint, and a scale change makes the view rebuild its path.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Layout element that render a shape composed by its sides.
 * The paths defining these sides are create from the points sent by the layout description
 * of the element.
 * </p>
 * <p>
 * Note that this element does not listen to UI events.
 * </p>
 */
public class PolygonLayoutElement
        extends LayoutElement<com.ralvavan.dp.reader.model.layoutelements.PolygonLayoutElement> {


    private PolygonView polygonView;
    private Handler handler = SafeHandler.getInstance().createHandler();


    public PolygonLayoutElement(Context context) {

        super(context);
        initViews(context);
    }


    private void initViews(Context context) {

        // ViewGroups skip their own drawing by default; clearing this flag lets the element draw.
        setWillNotDraw(false);
        polygonView = new PolygonView(context, this);
        Paint polyPaint = new Paint();
        polyPaint.setStyle(Paint.Style.FILL);
        // Starts transparent, so nothing shows until applyStyle sets the description color.
        polyPaint.setColor(Color.TRANSPARENT);
        polygonView.setPaint(polyPaint);
        // The child fills the element, matching the bounds that PolygonView scales the points by.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        polygonView.setLayoutParams(params);
        setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public void onLoad() {

    }

    @Override
    public void onStartShow() {
        scheduleRedraw();
    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

        // Resets the path and the paint while the child stays attached, so the next show must
        // rebuild the path and set the color again.
        clearPolygon();
    }

    @Override
    public void onUnload() {

    }

    @Override
    public void setFactorScale(double pScale) {

        super.setFactorScale(pScale);
        // The path is rebuilt because its vertices are multiplied by the owner's current bounds.
        polygonView.onScaleChanged(pScale);
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {

        return null;
    }

    private void scheduleRedraw() {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // A missing or open description draws nothing, and any earlier shape is cleared.
                if (!applyStyle()) {

                    clearPolygon();
                }

                invalidate();
            }
        });
    }

    /**
     * Call to clean the shape
     */
    private void clearPolygon() {

        if (polygonView != null) {

            polygonView.clear();
        }
    }

    private boolean updatePolygon() {

        boolean didDraw = false;

        // Needs a description named polygon, in any letter case, with a point list; otherwise the
        // view is cleared and removed below.
        if (getLayoutElementDescription() != null
                && getLayoutElementDescription().getName2().equalsIgnoreCase("polygon")
                && getLayoutElementDescription().getPoints() != null
                && polygonView != null) {

            // Reset before rebuilding, so vertices from an earlier show don't remain.
            polygonView.clear();

            List<BorderPoint> pathPoints = new ArrayList<>();

            for (com.ralvavan.dp.reader.model.layoutelements.PolygonLayoutElement.PolygonPoint pt : getLayoutElementDescription().getPoints()) {

                // Points are copied unscaled; PolygonView scales them later, so 0.5, 0.5 on
                // 200x100 bounds becomes 100, 50.
                pathPoints.add(new BorderPoint(pt.x, pt.y));
            }

            polygonView.setPathPoints(pathPoints);

            // The child is added only once; later redraws reuse it.
            if (polygonView.getParent() == null) {

                addView(polygonView);
            }

            didDraw = true;
        }

        if (!didDraw) {

            if (polygonView != null) {

                polygonView.clear();
            }

            removeView(polygonView);
        }


        return didDraw;
    }


    private boolean applyStyle() {

        com.ralvavan.dp.reader.model.layoutelements.PolygonLayoutElement polyDesc = getLayoutElementDescription();


        // Only closed descriptions are styled; for an open or missing one this returns false and
        // the caller clears the shape.
        boolean didDraw = (polyDesc != null ? polyDesc.isClosed() : false);


        if (didDraw) {

            if (updatePolygon()) {

                // Polygon built: the element background stays transparent and only the path gets
                // the color.
                setBackgroundColor(Color.TRANSPARENT);

                if (polygonView.getPaint() != null) {

                    polygonView.getPaint().setColor(polyDesc.getColor());
                }

            } else {

                // Points unusable: the whole element rectangle is filled with the color instead.
                setBackgroundColor(polyDesc.getColor());
            }
        }

        return didDraw;
    }
}
