package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * Adapter of the image strip: one tile per image of the gallery, each tile reporting its double
 * taps to the item listener.
 */
public class ImageGalleryAdapter extends AFGenAdapter<LEImageDescription> {

	private GalleryItemListener itemListener;

	public ImageGalleryAdapter(Context context, List<LEImageDescription> images, Class<?> itemClass) {
		super(context, images, itemClass);
	}

	public void setItemListener(GalleryItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view instanceof ImageGalleryItem) {
			((ImageGalleryItem) view).setItemListener(itemListener);
		}
		return view;
	}
}
