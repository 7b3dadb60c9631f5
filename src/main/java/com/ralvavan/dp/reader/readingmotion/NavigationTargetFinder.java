package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

/**
 * Helpers to work with {@link NavigationTarget}.
 */
public abstract class NavigationTargetFinder
{

    /**
     * Find the zone whose screen rect is covered the most by the shown content<br/>
     *
     * @param container the container to find the target in
     * @param containerRect the rect containing the provided container
     * @param contentScreenRect part of the content that is shown in the screen
     * @param scrollDiff offset added to the found intersection
     */
    public static NavigationTarget findBestTarget(LayoutContainer container,
                                                 Constants.Rect containerRect, Constants.Rect contentScreenRect, Constants.Size scrollDiff)
    {

        // Starts at 0 and only a strictly greater score replaces it, so a zone with no visible
        // part never becomes the target.
        double recouvrementPercentage = 0.0;
        Constants.Point2 intersectionCenter = new Constants.Point2(0.0, 0.0);
        // -1 marks "no zone found". Both indexes are checked before a target is built, and
        // otherwise null is returned.
        int pageMaximumOfSurface = -1;
        int intersectedElement = -1;

        Constants.Rect vFrontPageIntersectionRectZoomedInContainer;
        Constants.Rect vFrontPageIntersectionRectZoomedInScreen;

        // No null checks here, unlike findTargetAt: the container, its page model and the motions
        // list must all be present.
        List<ReadingMotion> pagesList = container.getPageModel().getReadingMotions();
        int pageCount = pagesList.size();
        ReadingMotion motion;
        int zoneIndex, pageIndex;
        // first, find the best page to target

        vFrontPageIntersectionRectZoomedInContainer = new Constants.Rect();
        // Both rects are reused for every zone. The winning rect is cloned before going to the
        // container because the next iteration overwrites it.
        vFrontPageIntersectionRectZoomedInScreen = new Constants.Rect();

        for (pageIndex = 0; pageIndex < pageCount; pageIndex++)
        {
            motion = pagesList.get(pageIndex);

            int zoneCount = motion.getZones().size();
            for (zoneIndex = 0; zoneIndex < zoneCount; zoneIndex++)
            {
                ReadingZone zone = motion.getZones().get(zoneIndex);

                // zone rect in screen coordinates
                vFrontPageIntersectionRectZoomedInScreen.origin.x = containerRect.origin.x + zone.getBounds().origin.x * containerRect.size.width;
                // Zone rects are fractions of the container rect. With container x=100 and
                // width=800, a zone at x=0.25 with width=0.5 spans x=300 to x=700 on screen.
                vFrontPageIntersectionRectZoomedInScreen.origin.y = containerRect.origin.y + zone.getBounds().origin.y * containerRect.size.height;
                vFrontPageIntersectionRectZoomedInScreen.size.width = zone.getBounds().size.width * containerRect.size.width;
                vFrontPageIntersectionRectZoomedInScreen.size.height = zone.getBounds().size.height * containerRect.size.height;

                // part of the zone that is shown in the screen
                vFrontPageIntersectionRectZoomedInContainer.set(vFrontPageIntersectionRectZoomedInScreen);
                // The copy is narrowed to the visible content, so its area divided by the full
                // zone area is the visible share.
                contentScreenRect.intersectInto(vFrontPageIntersectionRectZoomedInContainer);

                // For example, a 400x200 zone with 200x200 on screen scores 50. The score is
                // relative to zone size, so a small, fully visible zone beats a large,
                // half-visible one.
                double tmpRecouvrementPercentage = vFrontPageIntersectionRectZoomedInContainer.size.width
                        * vFrontPageIntersectionRectZoomedInContainer.size.height
                        / (vFrontPageIntersectionRectZoomedInScreen.size.width * vFrontPageIntersectionRectZoomedInScreen.size.height) * 100;

                // Strict comparison: on equal coverage, the first zone in page order and then zone
                // order is kept.
                if (tmpRecouvrementPercentage > recouvrementPercentage)
                {
                    pageMaximumOfSurface = pageIndex;
                    intersectedElement = zoneIndex;
                    recouvrementPercentage = tmpRecouvrementPercentage;

                    // The center is read before the origin is shifted below, so the target point
                    // stays in screen coordinates.
                    intersectionCenter = vFrontPageIntersectionRectZoomedInContainer.getCenter();

                    // then compute the scroll
                    vFrontPageIntersectionRectZoomedInContainer.origin.x = vFrontPageIntersectionRectZoomedInContainer.origin.x
                            - containerRect.origin.x + scrollDiff.width;
                    // The rect is shifted to container-relative coordinates plus scrollDiff. This
                    // shifted rect only goes to setDebugReadingMotion, never into the target.
                    vFrontPageIntersectionRectZoomedInContainer.origin.y = vFrontPageIntersectionRectZoomedInContainer.origin.y
                            - containerRect.origin.y + scrollDiff.height;
                    container.setDebugReadingMotion((Constants.Rect) vFrontPageIntersectionRectZoomedInContainer.clone());
                }
            }
        }

        NavigationTarget target = null;

        if (pageMaximumOfSurface != -1 && intersectedElement != -1)
        {
            // The container is invalidated only when a target is found. When nothing is visible,
            // it is left untouched.
            container.invalidate();
            ReadingMotion page = pagesList.get(pageMaximumOfSurface);
            target = createTarget(container, intersectionCenter, pageMaximumOfSurface, intersectedElement, page);
        }

        return target;

    }

    /**
     * Find the navigation target that holds at the provided point.<br/>
     * The last matching zone is returned.<br/>
     *
     * @param container the container to find the target in
     * @param vContainerRectOnScreenCoordinatesSystem the rect containing the provided container
     * @param point the point we want to find a target for
     * @param scrollDiff offset added to each zone position
     */
    public static NavigationTarget findTargetAt(LayoutContainer container,
                                                Constants.Rect vContainerRectOnScreenCoordinatesSystem, Constants.Point2 point,
                                                Constants.Size scrollDiff)
    {

        // a container with a page model is required
        if (container == null || container.getPageModel() == null)
        {
            return null;
        }

        // -1 means no zone contains the point, in which case null is returned.
        int pageMaximumOfSurface = -1;
        int intersectedElement = -1;
        Constants.Rect vFrontPageIntersectionRectZoomedInScreen;

        List<ReadingMotion> pagesList = container.getPageModel().getReadingMotions();
        vFrontPageIntersectionRectZoomedInScreen = new Constants.Rect();
        int pageIndex = 0;

        // Null lists, pages and zone lists are skipped without failing.
        if (pagesList != null)
        {
            for (ReadingMotion motion : pagesList)
            {
                if (motion != null && motion.getZones() != null)
                {
                    int zoneIndex = 0;
                    for (ReadingZone zone : motion.getZones())
                    {

                        // zone rect in screen coordinates
                        vFrontPageIntersectionRectZoomedInScreen.origin.x = vContainerRectOnScreenCoordinatesSystem.origin.x + zone.getBounds().origin.x * vContainerRectOnScreenCoordinatesSystem.size.width
                                + scrollDiff.width;
                        // Unlike findBestTarget, scrollDiff is added to the zone origin before the
                        // containment test.
                        vFrontPageIntersectionRectZoomedInScreen.origin.y = vContainerRectOnScreenCoordinatesSystem.origin.y + zone.getBounds().origin.y * vContainerRectOnScreenCoordinatesSystem.size.height
                                + scrollDiff.height;
                        vFrontPageIntersectionRectZoomedInScreen.size.width = zone.getBounds().size.width * vContainerRectOnScreenCoordinatesSystem.size.width;
                        vFrontPageIntersectionRectZoomedInScreen.size.height = zone.getBounds().size.height * vContainerRectOnScreenCoordinatesSystem.size.height;

                        // next, if it contains the point, we consider we've found the correct target
                        if (vFrontPageIntersectionRectZoomedInScreen
                                .contains(point))
                        {
                            // There is no break, so a later zone containing the point overwrites
                            // an earlier match and the last one wins.
                            pageMaximumOfSurface = pageIndex;
                            intersectedElement = zoneIndex;
                        }
                        zoneIndex++;
                    }
                }
                // Advances even for a skipped null page, so pageIndex keeps matching the position
                // in pagesList used below.
                pageIndex++;
            }
        }

        NavigationTarget target = null;

        if (pageMaximumOfSurface != -1 && intersectedElement != -1)
        {
            container.invalidate();
            ReadingMotion page = pagesList.get(pageMaximumOfSurface);
            // The target keeps the tested point itself, not the center of the zone.
            target = createTarget(container, point, pageMaximumOfSurface, intersectedElement, page);
        }

        return target;

    }

    /**
     * Create a new target instance
     *
     * @param container
     * @param pInToPoint
     * @param pageIndex
     * @param element
     * @param page
     */
    public static NavigationTarget createTarget(LayoutContainer container,
                                                 Constants.Point2 pInToPoint, int pageIndex, int element, ReadingMotion page)
    {
        // Values are stored as given. Nothing checks that pageIndex and element are in range for
        // the page.
        NavigationTarget motionTarget = new NavigationTarget(container);
        motionTarget.setPoint(pInToPoint);
        motionTarget.setPageIndex(pageIndex);
        motionTarget.setElementIndex(element);
        motionTarget.setPage(page);
        return motionTarget;
    }
}
