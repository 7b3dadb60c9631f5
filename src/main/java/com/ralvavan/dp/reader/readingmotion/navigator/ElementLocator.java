package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

/**
 * Helper to facilitate access of elements in this framework<br/>
 */
public abstract class ElementLocator
{

    /**
     * Return the final elements for this page, ready to use
     *
     * @param container     the layout container where the page is
     * @param page          the page whose elements are returned
     * @param scaleRatio    scale applied to the elements
     */
    public static List<ReadingZone> getElementsForPage(
            LayoutContainer container, ReadingMotion page, float scaleRatio)
    {
        // Zones come from page.getScaledZones using the container's original size, so both page
        // and container must be non-null.
        List<ReadingZone> elements;
        // get all elements composing the motion page design
        elements = page.getScaledZones(container.getOriginalSize(), scaleRatio);
        return elements;
    }

    /**
     * Return the index of the first element containing the point, 0 if none does
     */
    public static int findElementIndex(List<ReadingZone> data, Constants.Rect rect,
                                       Constants.Point2 point2, Constants.Size scrollDiff)
    {
        // A miss also returns 0, the same as a hit on the first zone, so callers cannot tell the
        // two apart. An empty list returns 0 too, which is not a valid index.
        int motionZoneIndex = 0;
        for (ReadingZone zone : data)
        {
            // Same mapping as findTargetAt: fractions of rect plus scrollDiff. Here, however, the
            // first matching zone wins rather than the last.
            double xInScreenCoordinate = rect.origin.x + zone.getBounds().origin.x
                    * rect.size.width + scrollDiff.width;
            double yInScreenCoordinate = rect.origin.y + zone.getBounds().origin.y
                    * rect.size.height + scrollDiff.height;
            double zoneWidth = zone.getBounds().size.width * rect.size.width;
            double zoneHeight = zone.getBounds().size.height * rect.size.height;
            Constants.Rect zoneScreenRect = new Constants.Rect(xInScreenCoordinate,
                    yInScreenCoordinate, zoneWidth, zoneHeight);
            if (zoneScreenRect.contains(point2))
            {
                return motionZoneIndex;
            }
            motionZoneIndex++;
        }
        return 0;
    }
}
