/*
 * Reads one animation element and its path into a ShapeAttributes. startElement copies the
 * animation attributes and collects path points. When the path closes, endElement turns the points
 * into a chain of cubic Bézier segments on the Path taken from that ShapeAttributes. When the
 * animation closes, it becomes the result returned by getAnimation. A pathPoint is only collected
 * after a path element has opened inside an animation.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Path;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ShapeAttributes;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses :
 * <animation autoPlay="" loop="" xOffset="" yOffset="" duration="" delay="" direction="" easeFunction=""
 * scaleX="" scaleY="" fade="" repeat="">
 * <path>
 * <pathPoint anchorX="" anchorY="" leftDirectionX="" leftDirectionY="" rightDirectionX=""
 * rightDirectionY=""/>
 * </path>
 * </animation>
 */
public class PathAnimationParser extends DefaultHandler {
    /**
     * Stays null until an `animation` end tag is seen. After that it holds the most recently
     * completed animation.
     */
    private ShapeAttributes resultAnimation;
    private Path path;
    /**
     * The points of the current path, in document order. The list is recreated at each `animation`
     * start.
     */
    private List<PathAnimationParser.PathPoint> points;
    private ShapeAttributes currentAnimation;

    public ShapeAttributes getAnimation() {
        return resultAnimation;
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Each attribute is stored in one fixed ShapeAttributes property whose name differs from
        // the attribute's: duration goes to gravity, loop to enabled, autoPlay to visible, xOffset
        // and yOffset to the pivot, delay to rotation, direction to locked, easeFunction to width,
        // scaleX to alpha, scaleY to scale, fade to height, and repeat to layer. Readers of the
        // result must use the matching getters.
        if (localName.equals("animation")) {
            points = new ArrayList<PathAnimationParser.PathPoint>();
            currentAnimation = new ShapeAttributes();
            if (attributes.getValue("duration") != null) {
                // Durations are given in seconds and stored as whole milliseconds. For example,
                // "1.5" becomes 1500, and "0.0004" truncates to 0.
                currentAnimation.setGravity((int) (Constants.parseFloat(attributes.getValue("duration")) * 1000));
            }
            if (attributes.getValue("loop") != null) {
                currentAnimation.setEnabled(Constants.parseBoolean(attributes.getValue("loop")));
            }
            if (attributes.getValue("autoPlay") != null) {
                currentAnimation.setVisible(Constants.parseBoolean(attributes.getValue("autoPlay")));
            }
            if (attributes.getValue("xOffset") != null) {
                currentAnimation.setPivotX(Constants.parseFloat(attributes.getValue("xOffset")));
            }
            if (attributes.getValue("yOffset") != null) {
                currentAnimation.setPivotY(Constants.parseFloat(attributes.getValue("yOffset")));
            }
            if (attributes.getValue("delay") != null) {
                currentAnimation.setRotation((int) (Constants.parseFloat(attributes.getValue("delay")) * 1000));
            }
            if (attributes.getValue("direction") != null) {
                currentAnimation.setLocked(Constants.parseBoolean(attributes.getValue("direction")));
            }
            if (attributes.getValue("easeFunction") != null) {
                currentAnimation.setWidth(Constants.parseInt(attributes.getValue("easeFunction")));
            }

            if (attributes.getValue("scaleX") != null) {
                currentAnimation.setAlpha(Constants.parseFloat(attributes.getValue("scaleX")));
            }
            if (attributes.getValue("scaleY") != null) {
                currentAnimation.setScale(Constants.parseFloat(attributes.getValue("scaleY")));
            }
            if (attributes.getValue("fade") != null) {
                currentAnimation.setHeight(Constants.parseInt(attributes.getValue("fade")));
            }
            if (attributes.getValue("repeat") != null) {
                currentAnimation.setLayer(Constants.parseInt(attributes.getValue("repeat")));
            }
        } else if (localName.equals("path")) {
            // The points are drawn into the Path object that getPath returns, so the curve reaches
            // the animation through that object.
            if (currentAnimation != null) {
                path = currentAnimation.getPath();
            }
        } else if (localName.equals("pathPoint")) {
            // Points outside an open path are ignored.
            if (path == null) {
                return;
            }

            // A coordinate whose attribute is missing defaults to 0.
            float anchorX = 0;
            float anchorY = 0;
            float leftDirectionX = 0;
            float leftDirectionY = 0;
            float rightDirectionX = 0;
            float rightDirectionY = 0;

            if (attributes.getValue("anchorX") != null) {
                anchorX = Constants.parseFloat(attributes.getValue("anchorX"));
            }
            if (attributes.getValue("anchorY") != null) {
                anchorY = Constants.parseFloat(attributes.getValue("anchorY"));
            }
            if (attributes.getValue("leftDirectionX") != null) {
                leftDirectionX = Constants.parseFloat(attributes.getValue("leftDirectionX"));
            }
            if (attributes.getValue("leftDirectionY") != null) {
                leftDirectionY = Constants.parseFloat(attributes.getValue("leftDirectionY"));
            }
            if (attributes.getValue("rightDirectionX") != null) {
                rightDirectionX = Constants.parseFloat(attributes.getValue("rightDirectionX"));
            }
            if (attributes.getValue("rightDirectionY") != null) {
                rightDirectionY = Constants.parseFloat(attributes.getValue("rightDirectionY"));
            }

            PathPoint pathPoint = new PathPoint(anchorX, anchorY, leftDirectionX, leftDirectionY, rightDirectionX, rightDirectionY);
            points.add(pathPoint);

        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equals("animation")) {
            // The path reference is cleared so that later pathPoints are ignored until a new path
            // opens.
            path = null;
            resultAnimation = currentAnimation;
        } else if (localName.equals("path")) {
            // A path with fewer than two points has no segment to draw, so the Path stays
            // untouched.
            if (points.size() <= 1) {
                return;
            }
            if (path == null) {
                return;
            }
            // The curve starts at the first anchor. Each consecutive pair then adds one cubic
            // segment, using the current point's right handle and the next point's left handle as
            // control points. For example, three points give one moveTo and two cubicTo calls.
            path.moveTo(points.get(0).anchorX, points.get(0).anchorY);
            PathAnimationParser.PathPoint nextPoint;
            for (int i = 0; i < points.size() - 1; i++) {
                PathAnimationParser.PathPoint currentPoint = points.get(i);
                nextPoint = points.get(i + 1);
                path.cubicTo(currentPoint.rightDirectionX,
                        currentPoint.rightDirectionY,
                        nextPoint.leftDirectionX,
                        nextPoint.leftDirectionY,
                        nextPoint.anchorX,
                        nextPoint.anchorY);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
    }

    /**
     * One Bézier anchor together with its incoming (left) and outgoing (right) control handles,
     * all in the coordinates read from the attributes.
     */
    private class PathPoint {

        float anchorX;
        float anchorY;

        float leftDirectionX;
        float leftDirectionY;

        float rightDirectionX;
        float rightDirectionY;

        public PathPoint(float anchorX, float anchorY, float leftDirectionX, float leftDirectionY, float rightDirectionX, float rightDirectionY) {
            super();
            this.anchorX = anchorX;
            this.anchorY = anchorY;

            this.leftDirectionX = leftDirectionX;
            this.leftDirectionY = leftDirectionY;

            this.rightDirectionX = rightDirectionX;
            this.rightDirectionY = rightDirectionY;
        }

    }
}
