/*
 * Supplies ClippingFileItem views for a list of ClippingItem models, each view sized to one fixed
 * width and height. A view is created only when none is recycled; it is then sized and passed once
 * to the OnInitClippingItemListener, which must be set before the first getView. Recycled views
 * only get their model replaced.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClippingAdapter extends BaseAdapter {

	protected OnInitClippingItemListener itemInitListener;

	protected List<ClippingItem> items = new ArrayList<ClippingItem>();

	protected int itemWidth;
	protected int itemHeight;

	protected Context context;

	public ClippingAdapter(Context context, int width, int height) {
		super();
		this.context = context;
		this.itemWidth = width;
		this.itemHeight = height;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClippingFileItem view = (ClippingFileItem)convertView;

		if (view == null) {
			view = new ClippingFileItem(this.context);
			view.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemHeight));
			this.itemInitListener.initItem(view);
		}

		view.setModel(this.items.get(position));
		return view;
	}

	/*
	 * selection
	 */
	public List<ClippingItem> extractItems(List<Integer> indices, boolean conservative) {
		// Collects the items at the given positions, in order. Unless conservative, every list
		// element equal to one of them is also removed, and notifyDataSetChanged is not called
		// here.
		List<ClippingItem> selectedItems = new ArrayList<ClippingItem>();
		for (Integer i : indices)
			selectedItems.add((ClippingItem)getItem(i));

		if (!conservative)
			this.items.removeAll(selectedItems);

		return selectedItems;
	}

	/*
	 * setters
	 */
	public void setItems(List<ClippingItem> items) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// in the adapter.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Only views created after this call get the new size; recycled views keep their layout
	 * params.
	 */
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setOnInitClippingItemListener(OnInitClippingItemListener listener) {
		this.itemInitListener = listener;
	}

	// item initializer
	public interface OnInitClippingItemListener {
		void initItem(ClippingFileItem item);
	}
}
