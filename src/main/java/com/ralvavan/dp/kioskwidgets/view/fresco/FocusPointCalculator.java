/*
 * Maps a position along one movable axis to a normalized focus point, with x fixed at the centre.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco;

import android.graphics.PointF;

public class FocusPointCalculator {

    /**
     * Computes the focus point.
     *
     * @return computed normalized focus point
     */
    public static PointF computeFocusPoint(float containerSize, int imageSize, float movePos, float movableSize) {
        float totalSize = (imageSize + containerSize);
        float coveredAxis = containerSize / 2 / movableSize;
        // Container 100, image 100, movable 200: coveredAxis is 0.25, and movePos 0 gives y 0.5
        // while movePos 100 gives y 0.75. A movableSize of 0 divides to infinity.
        return new PointF(
                0.5f,
                ((movePos + containerSize - totalSize / 2)
                        / (totalSize / 2)
                        / 2
                        + 0.5f)
                        * (1f
                        - coveredAxis
                        - coveredAxis)
                        + coveredAxis
        );
    }
}
