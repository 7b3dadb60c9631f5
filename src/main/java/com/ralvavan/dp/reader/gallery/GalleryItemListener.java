package com.ralvavan.dp.reader.gallery;

/**
 * Callback of the image strip's tiles: a double tap on a tile opens it.
 */
public interface GalleryItemListener {
	public void onItemDoubleTap(ImageGalleryItem item);
}
