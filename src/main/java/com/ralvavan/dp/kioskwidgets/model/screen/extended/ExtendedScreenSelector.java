/*
 * Runs the base scoring selection, then swaps the winner for a primary entry sharing its label, so
 * variants with the same label defer to the one flagged primary.
 */
package com.ralvavan.dp.kioskwidgets.model.screen.extended;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.screen.ScreenInfo;
import com.ralvavan.dp.kioskwidgets.model.screen.ScreenSelector;

import java.util.Collection;

/**
 * Extended screen selector for {@link ExtendedScreenInfo}.
 *
 */
public class ExtendedScreenSelector extends ScreenSelector {

	@Nullable
	@Override
	public ScreenInfo select(@NonNull Context context, @NonNull Collection collection, @NonNull SourceInfo.SourceType type, @NonNull SourceInfo.SourceFormat formatType) {
		return selectMatching(context, collection, type, formatType);
	}

	@Nullable
	public ExtendedScreenInfo selectMatching(@NonNull Context context, @NonNull Collection<ExtendedScreenInfo> collection, @NonNull SourceInfo.SourceType type, @NonNull SourceInfo.SourceFormat formatType) {
		ExtendedScreenInfo extendedSelectedInfo = (ExtendedScreenInfo)super.select(context, collection, type, formatType);
		// The first primary entry with the same label in iteration order wins, which may be the
		// selected entry itself; a null selection skips every swap and is returned as is.
		for (ExtendedScreenInfo extendedScreenInfo : collection) {
			if (extendedSelectedInfo != null && extendedSelectedInfo.getLabel().equals(extendedScreenInfo.getLabel()) && extendedScreenInfo.isPrimary()) {
				extendedSelectedInfo = extendedScreenInfo;
				break;
			}
		}

		return extendedSelectedInfo;
	}
}
