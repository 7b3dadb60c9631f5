package com.ralvavan.dp.reader.gallery;

import android.view.View;
import android.view.animation.Transformation;

import com.ralvavan.utils.widgets.galleryview.GalleryItemAnimation;

/**
 * Drawing of the group strip's tiles: the groups lie flat side by side, so a tile is drawn as it
 * is, whatever its distance from the centre.
 */
public class GalleryItemGroupAnimation extends GalleryItemAnimation {

	@Override
	public boolean getTransformation(View child, Transformation t, float offset) {
		return false;
	}
}
