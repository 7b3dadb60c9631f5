package com.ralvavan.dp.reader.layoutelements.gallery;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Listener of the "before" selector of a gallery (image comparator): the item validated there
 * becomes the image shown on the left side.
 */
class BeforeGalleryValidator extends GallerySelectionListener {

	public BeforeGalleryValidator(GalleryLayoutElement layoutElement, List<BitmapWrapper> bitmapWrappers, GalleryAbsSpinner gallery) {
		super(layoutElement, bitmapWrappers, gallery);
	}

	@Override
	public void onItemValidated(int position) {
		gallery.loadBeforeBitmap(position);
	}
}
