/*
 * Lists the pages of a single article of an AVEDocument, taken from the layout that the article's
 * findLayout picks for the document's current layout description. The layout is looked up again on
 * every getCount and getItem call, so a new layout description shows up in later calls. getView
 * binds each page into a new or recycled LayoutPagerPage.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout2;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;

public class PagePagerAdapter extends PagerAdapter {
	
	private static String logTag = "PagerAdapterPage";

	private Context context;
	private AVEDocument document;
	/**
	 * Holds the article index given to the constructor; every lookup goes through that article.
	 */
	private int pageIndex;

	public PagePagerAdapter(Context context, AVEDocument document, int articleIndex) {
		super();
		this.context = context;
		this.document = document;
		pageIndex = articleIndex;
	}

	@Override
	public int getCount() {
		LayoutDescription layoutDescription = document.getLayoutDescription(context);
		// Precondition: pageIndex must be a valid article index, or List.get throws.
		return document.getArticles().get(pageIndex).findLayout(layoutDescription).getPages().size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (document != null) {
			LayoutDescription layoutDescription = document.getLayoutDescription(context);
			Layout2 layout = document.getArticles().get(pageIndex).findLayout(layoutDescription);
			// Negative and too-large positions yield null rather than an exception.
			if (position >= 0 && position < layout.getPages().size()) {
				item = layout.getPages().get(position);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutPagerPage layoutPagerPage;
		if (convertView == null) {
			layoutPagerPage = new LayoutPagerPage(context);
		} else {
			layoutPagerPage = (LayoutPagerPage) convertView;
		}
		layoutPagerPage.setPagerIndex(position);
		// Can be null for an out-of-range position; setPage receives it as is.
		Page layoutPage = (Page) getItem(position);
		layoutPagerPage.setPage(layoutPage);
		return layoutPagerPage;
	}

	@Override
	public Page getPage(Context context, int pageIndex) {
		Page page = null;
		// getItem already rejects negatives, so this check only skips the layout lookup.
		if (pageIndex >= 0) {
			page = (Page) getItem(pageIndex);
		}
		return page;
	}
	
}
