/*
 * Picks, among candidate screen infos, the one that best fits the running device, or null. Device
 * measurements are read once through DeviceUtils and cached in static fields shared by every
 * selector, with -1 or null meaning not yet known. select maps the density and size bucket strings
 * to enums, asks each candidate for its score, keeps the highest, and finally rejects a winner
 * whose type differs from the requested one.
 */
package com.ralvavan.dp.kioskwidgets.model.screen;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.DeviceUtils;

import java.util.Collection;

/**
 * Default screen selector.
 *
 */
public class ScreenSelector<Info extends ScreenInfo> {

	/* Diagonal of the current device in inches */
	protected static float deviceDiagonal = -1;

	/* Aspect ratio (long side over short side) of the current device */
	protected static float deviceAspectRatio = -1;

	/* Size of the current device apps view */
	protected static Point displaySize = null;

	/* Smallest app screen size of the current device */
	protected static int smallestScreenDp = -1;

	/* Smallest width category of the current device */
	protected static int smallestWidthCategory = -1;

	/**
	 * Each value is computed only while it still holds its sentinel, so later calls reuse it; a
	 * non-positive display size leaves the aspect ratio at -1 and it is retried next time. The
	 * width category waits until the smallest dp is known.
	 */
	protected void initDeviceValues(@NonNull Context context) {
		if (deviceDiagonal == -1) {
			deviceDiagonal = DeviceUtils.getDeviceDiagonalInches(context);
		}

		if (deviceAspectRatio == -1) {
			Point size = DeviceUtils.getDisplaySize(context);
			if (size.x > 0 && size.y > 0) {
				if (size.x > size.y) {
					deviceAspectRatio = (float)size.x / size.y;
				} else {
					deviceAspectRatio = (float)size.y / size.x;
				}
			}
		}

		if (displaySize == null) {
			displaySize = DeviceUtils.getDisplaySize(context);
		}

		if (smallestScreenDp == -1) {
			smallestScreenDp = DeviceUtils.getSmallestScreenWithDP(context);
		}

        if (smallestWidthCategory == -1 && smallestScreenDp != -1) {
            smallestWidthCategory = DeviceUtils.getSmallestWidthCategory(smallestScreenDp);
        }
	}

	@Nullable
	public Info select(@NonNull Context context, @NonNull Collection<Info> collection, @NonNull SourceInfo.SourceType type, @NonNull SourceInfo.SourceFormat formatType) {
		Info selectedInfo = null;
		int maxScore = 0;

		if (collection.isEmpty()) {
			/* Nothing to select */
			return null;
		}

		// A single candidate is taken without scoring or reading device values, but the type check
		// below still applies.
		if (collection.size() == 1) {
			selectedInfo = collection.iterator().next();
		} else {
			initDeviceValues(context);

			/* Map the device density and screen size buckets */
			String densityBucket = ConnectionHelper.getDensityBucket(context);
            SourceInfo.ScreenDensity screenDensity;
			// Unrecognized density buckets fall back to XHDPI, and unrecognized size buckets below
			// fall back to XXLARGE.
			if (densityBucket.contentEquals("ldpi")) {
				screenDensity = SourceInfo.ScreenDensity.LDPI;
			} else if (densityBucket.contentEquals("mdpi")) {
				screenDensity = SourceInfo.ScreenDensity.MDPI;
			} else if (densityBucket.contentEquals("hdpi")) {
				screenDensity = SourceInfo.ScreenDensity.HDPI;
			} else {
				screenDensity = SourceInfo.ScreenDensity.XHDPI;
			}

			String screenSize = ConnectionHelper.getScreenSizeBucket(context);
			SourceInfo.ScreenSize size;
			if (screenSize.contentEquals("small")) {
				size = SourceInfo.ScreenSize.SMALL;
			} else if (screenSize.contentEquals("normal")) {
				size = SourceInfo.ScreenSize.NORMAL;
			} else if (screenSize.contentEquals("large")) {
				size = SourceInfo.ScreenSize.LARGE;
			} else if (screenSize.contentEquals("xlarge")) {
				size = SourceInfo.ScreenSize.XLARGE;
			} else {
				size = SourceInfo.ScreenSize.XXLARGE;
			}

			// The strict comparison keeps the first of equally scored candidates, and since
			// maxScore starts at 0, a candidate scoring zero or less is never chosen. Kind is
			// passed as null.
			for (Info info : collection) {
				int actualSourceScore = info.calculateScore(type, formatType, smallestWidthCategory, deviceDiagonal, deviceAspectRatio, size, screenDensity, null);
				if (actualSourceScore > maxScore) {
					selectedInfo = info;
					maxScore = actualSourceScore;
				}
			}
		}

		// A type match is required regardless of score, so a collection lacking the requested type
		// yields null.
		if (selectedInfo != null && selectedInfo.getType() != type) {
			selectedInfo = null;
		}

		return selectedInfo;
	}
}
