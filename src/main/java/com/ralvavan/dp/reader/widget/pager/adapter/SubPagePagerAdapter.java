/*
 * Adapts a given list of Page objects to SubLayoutPagerPage views and hands the touch event well
 * to each newly built view. Positions index the list directly. getPage adds a range check, so
 * out-of-range indices give null, while getItem and getView pass the position straight to
 * List.get.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

public class SubPagePagerAdapter extends PagerAdapter {
	
	private static String logTag = "PagerAdapterSubPage";

	private Context context;
	private List<Page> pages;
	private ITouchEventWell touchEventWell;

	public SubPagePagerAdapter(Context context, List<Page> pages, ITouchEventWell touchEventWell) {
		super();
		this.context = context;
		this.pages = pages;
		this.touchEventWell = touchEventWell;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		// Handles only a null list; List.get throws for out-of-range positions.
		return (pages != null) ? pages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubLayoutPagerPage subLayoutPagerPage;
		if (convertView == null) {
			// The touch event well is bound only here, so a recycled view keeps the one it was
			// built with.
			subLayoutPagerPage = new SubLayoutPagerPage(context, touchEventWell);
		} else {
			subLayoutPagerPage = (SubLayoutPagerPage) convertView;
		}
		Page layoutPage = pages.get(position);
		subLayoutPagerPage.setPage(layoutPage);
		return subLayoutPagerPage;
	}

	@Override
	public Page getPage(Context context, int pageIndex) {
		Page page = null;
		// Example with 3 pages: index 3 gives null without calling getItem. A null list passes
		// this test, and getItem then returns null.
		if (pageIndex >= 0 && (pages == null || pageIndex < pages.size())) {
			page = (Page) getItem(pageIndex);
		}
		return page;
	}
	
}
