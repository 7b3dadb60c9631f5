package com.ralvavan.dp.reader.layoutelements.gallery;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Validates rather than selects the item, then refreshes the gallery and the views like
 * GalleryValidatorA.
 */
class GalleryValidatorB extends GallerySelectionListener {

	/**
	 * Constructor with all required params.
	 * 
	 * @param layoutElement The gallery layout element.
	 * @param bitmapWrappers The BitmapWrapper list.
	 * @param gallery The graphical view of the gallery.
	 */
	public GalleryValidatorB(GalleryLayoutElement layoutElement, List<BitmapWrapper> bitmapWrappers, GalleryAbsSpinner gallery) {
		super(layoutElement, bitmapWrappers, gallery);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.layoutelements.gallery.GallerySelectionListener#onItemValidated
	 * (int)
	 */
	@Override
	public void onItemValidated(int position) {
		// Set the item as validated.
		gallery.validateItem(position);

		// Refresh the gallery.
		gallery.refreshGallery();

		// Refresh the views.
		gallery.refreshViews();
	}
}
