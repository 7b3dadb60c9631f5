/*
 * List item view that shows one SearchResult: a page title, the highlighted snippet and an
 * optional preview image. The layout is inflated and its child views are looked up once in the
 * constructor. updateModel or bindModel then fill them for each result, so one view can be reused
 * across many results. Text is white until setTextColors overrides it.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.os.Task;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

public class SearchItemView extends AFItem
{

	private LinearLayout contentView;
	SimpleDraweeView previewView;
	TextView snippetText;
	TextView titleText;

	Task<String, Bitmap> previewTask = null;

	@Override
	public void updateModel(Object model)
	{
		// The model must be a SearchResult; anything else throws ClassCastException.
		SearchResult sr = (SearchResult) model;
		bindModel(sr);
	}

	public SearchItemView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (LinearLayout) inflater.inflate(
				R.layout.afdpreaderengine_search_item_view, null);
		// The inflated layout is added as the only child built here, and the three views below are
		// looked up inside it.
		addView(contentView);
		previewView = (SimpleDraweeView) contentView
				.findViewById(R.id.afdpreaderengine_search_item_view_preview);
		snippetText = (TextView) contentView
				.findViewById(R.id.afdpreaderengine_search_item_view_text);
		titleText = (TextView) contentView
				.findViewById(R.id.afdpreaderengine_search_item_view_title_text);
		titleText.setTextColor(Color.WHITE);
		snippetText.setTextColor(Color.WHITE);
	}

	public void bindModel(SearchResult searchResult)
	{
		// The page label resource is a format string that receives the page name.
		titleText.setText(String.format(getResources().getString(
				R.string.afdpreader_search_view_item_page_label), searchResult.getPageName()));
		// Snippets carry bold and font tags from the SQLite snippet function, so they are rendered
		// as HTML; each CRLF pair first becomes a space.
		snippetText.setText(Html.fromHtml(searchResult.snippet.replaceAll("\\r\\n", " ")));
		// A null or empty preview path hides the image view; any other path shows it.
		if (TextUtils.isEmpty(searchResult.previewPath))
		{
			previewView.setVisibility(View.GONE);
		}
		else
		{
			previewView.setVisibility(View.VISIBLE);			
		}

		if (searchResult.previewPath != null)
		{
			previewView.setImageURI(Uri.fromFile(new File(searchResult.previewPath)));
		}
	}

	/**
	 * Sets the text color of the title and the snippet.
	 */
	public void setTextColors(@ColorInt int titleTextColor, @ColorInt int textSnippetColor)
	{
		titleText.setTextColor(titleTextColor);
		snippetText.setTextColor(textSnippetColor);
	}

}
