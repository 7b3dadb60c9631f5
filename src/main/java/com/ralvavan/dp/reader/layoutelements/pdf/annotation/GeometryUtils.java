/*
 * Converts lengths into ratios of a reference size, giving 0 when the divisor is zero or negative.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;

public class GeometryUtils {

	public static float ratio(float divisor, float value) {
		// ratio(200, 50) gives 0.25; ratio(0, 50) gives 0.
		return divisor <= 0 ? 0 : value / divisor;
	}

	public static PointF toRatioPoint(float zoom, float width, float verticalZoom, float height) {

		float x = ratio(zoom, width);
		float y = ratio(verticalZoom, height);
		return new PointF(x, y);
	}
}
