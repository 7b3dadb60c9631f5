/*
 * Navigation bar callbacks; GalleryActivity closes, opens fullscreen or detail, and ignores info.
 */
package com.ralvavan.dp.reader.gallery;

public interface GalleryNavigationBarListener {
	public void onClose();

	public void onInfo();

	public void onFullscreen();

	public void onDetail();
}
