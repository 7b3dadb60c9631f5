package com.ralvavan.dp.reader.layoutelements.gallery;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * This listener is used to catch changes about a {@link GalleryLayoutElement}
 * selected view and differ any change.
 */
public abstract class GallerySelectionListener implements
		GalleryAbsSpinner.OnItemSelectedChangeListener
{

	/**
	 * Stays false until some index above 0 is reported, then is never cleared.
	 */
	protected boolean hasSelected = false;
	protected int lastSelectedIndex = 0;

	protected GalleryLayoutElement gallery;

	protected List<BitmapWrapper> items;

	protected GalleryAbsSpinner galleryView;


	public GallerySelectionListener(GalleryLayoutElement gallery2, List<BitmapWrapper> items2, GalleryAbsSpinner galleryView)
	{
		this.gallery = gallery2;
		this.items = items2;
		this.galleryView = galleryView;
	}

	/**
	 * The item at the given position was validated in the gallery.
	 */
	public abstract void onItemValidated(int position);

	
	@Override
	public void onItemSelectedChangeInLayout(int index)
	{
	}

	@Override
	public void onItemSelectedChange(int index)
	{
		// Early reports of 0 are ignored because lastSelectedIndex also starts at 0. The sequence
		// 0, 0, 2, 0 forwards 2, then 0.
		if (index > 0 && !hasSelected)
		{
			hasSelected = true;
		}
		if (hasSelected && index != lastSelectedIndex)
		{
			// Forward the selection, then update lastSelectedIndex to differ
			// any repeated change
			gallery.showPopup(index, items, galleryView);
			gallery.dismissPopupDelayed();
			lastSelectedIndex = index;
		}
	}
}
