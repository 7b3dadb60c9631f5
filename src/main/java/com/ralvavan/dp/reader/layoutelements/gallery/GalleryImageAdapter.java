package com.ralvavan.dp.reader.layoutelements.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple adapter used to load preview bitmaps
 */
class GalleryImageAdapter implements SpinnerAdapter, BitmapWrapper.BitmapWrapperListener {

	Context context;
	// Use temporary bitmap wrapper list and observers to handle erratic datas
	// operations
	List<BitmapWrapper> bitmaps = new ArrayList<BitmapWrapper>();
	/**
	 * Observers are kept so bitmap callbacks can notify them. Registration does no duplicate
	 * check, so an observer added twice is notified twice.
	 */
	List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	GalleryImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		// A recycled view is cast to ImageView, so convertView must come from createImageView.
		if (convertView == null) {
			result = createImageView();
		} else {
			result = convertView;
		}
		// Size check to handle erratic operations
		if (bitmaps.size() > 0) {
			((ImageView) result).setImageBitmap(bitmaps.get(position).get());
		}

		return result;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return bitmaps.isEmpty();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Keep registered observer in list
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Remove unregistered observer
		observers.remove(observer);
	}

	private View createImageView() {
		ImageView iView = new ImageView(context);
		iView.setLayoutParams(new GalleryAbsSpinner.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Both sides are capped at 128 dp, and adjustViewBounds keeps the aspect ratio. At density
		// 2.0 the cap is 256 px.
		iView.setMaxWidth(DensityUtils.dpToPx(128));
		iView.setMaxHeight(DensityUtils.dpToPx(128));
		iView.setAdjustViewBounds(true);

		return iView;
	}

	/**
	 * A repeated wrapper is not added twice, but observers are still notified.
	 */
	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
		// Check if wrapper is not already present to handle erratic operations
		if (!bitmaps.contains(bitmapWrapper)) {
			bitmaps.add(bitmapWrapper);
		}
		// Notify adapter and views
		notifyObservers();
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable thrown) {
		// Bitmap invalid (error case), remove and notify from temporary list
		bitmaps.remove(bitmapWrapper);
		// Removing a wrapper that is not present changes nothing, yet observers are still
		// notified.
		notifyObservers();
	}

	private void notifyObservers() {
		// Notify adapter and views
		for (DataSetObserver dataSetObserver : observers) {
			dataSetObserver.onChanged();
		}
	}

}
