package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An article and its layouts.
 */
public class Article implements Parcelable {

	/**
	 * the article id
	 */
	private String id;
	
	/**
	 * the article title
	 */
	private String title;
	/**
	 * the summary of the Article
	 */
	private String summary;

	private boolean summarized;
		
	/**
	 * the list of all the different layouts
	 */
	private List<Layout2> layouts;

	/**
	 * The list starts empty, but findLayout, getLayoutDescription and the page count and id
	 * methods read layouts.get(0), so at least one layout must be added before they are called.
	 */
	public Article(){
		layouts = new ArrayList<Layout2>();
	}
	
	/**
	 * Returns the article id
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the article title
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getSummarized() {
		return summarized;
	}

	public void setSummarized(boolean summarized) {
		this.summarized = summarized;
	}

	/**
	 * Returns all the layouts
	 * @return the layouts
	 */
	public List<Layout2> getLayouts() {
		return layouts;
	}
	
	/**
	 * Returns the layout matching the provided description, else the first layout
	 * @param description the layout description
	 * @return the layout
	 */
	public Layout2 findLayout(final LayoutDescription description){
		// Returns the last layout whose id equals the description id, not the first. If none
		// matches it logs and falls back to the first layout, so a non-empty list never yields
		// null.
		Layout2 result = null;
		for (Layout2 layout : layouts) {
			Layout2 temp = layout.getId().equals(description.getId()) ? layout : null;
			result = temp != null ? temp : result;
		}
		if (result == null){
			Log.e("Article", "No layout fouded with id : " + description.getId());
			// With an empty layout list this get(0) throws IndexOutOfBoundsException.
			result = layouts.get(0);
		}
		return result;
	}
	
	/**
	 * Resolution order: the layout typed for the current orientation, then one typed "any", then
	 * the first layout's description.
	 */
	public LayoutDescription getLayoutDescription(Context context){
		// Only portrait maps to the portrait type; every other orientation value is treated as
		// landscape.
		int type = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
				LayoutDescription.portrait :
				LayoutDescription.landscape;
		LayoutDescription result = findLayoutByType(type);
		if (result == null){
			result = findLayoutByType(LayoutDescription.any);
		}
		if (result == null){
			result = layouts.get(0).getDescription();
		}
		return result;
	}
	
	/**
	 * Returns the description of the last layout with this type, or null when none has it.
	 */
	private LayoutDescription findLayoutByType(int type){
		LayoutDescription result = null;
		for (Layout2 layout : layouts) {
			LayoutDescription temp = layout.getDescription().getType() == type ? layout.getDescription() : null;
			result = temp != null ? temp : result;
		}
		return result;
	}

	/**
	 * Counts from the first entry of the first layout only. A Spread of 2 pages gives 2, an empty
	 * Spread gives 1, and any other page gives 1.
	 */
	public int getPageCount(){
		int count = 0;
		Page page = layouts.get(0).getPages().get(0);
		if (page instanceof Spread){
			Spread spread = (Spread)page;
			count += spread.getPages().size() == 0 ? 1 : spread.getPages().size(); 		
		} else {
			count += 1;
		}
		return count;
	}
	
	/**
	 * Reads the same first entry as getPageCount, but an empty Spread yields an empty list here
	 * while getPageCount returns 1.
	 */
	public List<String> getPageIds(){
		ArrayList<String> pageIds = new ArrayList<String>();
		Page page = layouts.get(0).getPages().get(0);
		if (page instanceof Spread){
			List<Page> pages = ((Spread)page).getPages();
			for (Page pageItem : pages) {
				pageIds.add(pageItem.getName());
			}
		} else {
			pageIds.add(page.getName());
		}
		return pageIds;
	}

	/**
	 * Counts top-level entries of the first layout, where each Spread counts as one.
	 */
	public int getLayoutPageCount(){
		return layouts.get(0).getPages().size(); 		
	}

	@Override
	public String toString() {
		return "\nArticle [id=" + id + ", title=" + title + ", summary=" + summarized + ", layouts=" + layouts + "]\n";
	}

	/**
	 * Returns last page of the current Layout
	 * @return the {@link Page} object corresponding to the current layout
	 * of the article, or null
	 */
	public Page getLastPage(Context context){
		// An empty page list gives position -1, which getPageAt turns into null.
		Page result = null;
		LayoutDescription layoutDescription = getLayoutDescription(context);
		if (layoutDescription != null){
			result = getPageAt(layoutDescription, findLayout(layoutDescription).getPages().size() - 1);	
		}
		return result;
	}

	/**
	 * Returns first page of the current Layout
	 * @return the {@link Page} object corresponding to the current layout
	 * of the article, or null
	 */
	public Page getFirstPage(Context context){
		return getPageAt(getLayoutDescription(context), 0);
	}

	/**
	 * Returns the page at index 'position' in the provided layout
	 * @param layoutDescription the layout description
	 * @param position the position of the page to return
	 * @return the page or null
	 */
	private Page getPageAt(LayoutDescription layoutDescription, int position){
		// Returns null for a negative position, a null description or a position past the end.
		Page result = null;
		if (position >=0 && layoutDescription != null){
			Layout2 layout = findLayout(layoutDescription);
			if (layout != null){
				if (position < layout.getPages().size()){
					result = layout.getPages().get(position);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the page at index 'position' in the current layout
	 * @param position the position of the page to return
	 * @return the page or null
	 */
	public Page getPageAtIndex(Context context, int position){
		return getPageAt(getLayoutDescription(context), position);
	}
	
	/**
	 * Returns the page with the given id in the current layout
	 * @param pageId the page id
	 * @return the page or null
	 */
	public Page getPageById(Context context, String pageId){
		return findPageById(getLayoutDescription(context), pageId);
	}
	
	/**
	 * Returns the page with the given id in the provided layout
	 * @param layoutDescription the layout description
	 * @param pageId the page id
	 * @return the page or null
	 */
	private Page findPageById(LayoutDescription layoutDescription, final String pageId){
		// Matches on owner id, not on name. For a Spread it matches when any child page has that
		// owner id, and it returns the Spread itself, not the child. An empty or null pageId
		// returns null.
		Page result = null;
		if (!TextUtils.isEmpty(pageId) && layoutDescription != null){
			final Layout2 layout = findLayout(layoutDescription);
			if (layout != null){
				Page pageResult = CollectionsUtils.find(layout.getPages(),
						new CollectionsUtils.Predicate() {
					@Override
					public boolean apply(Object object) {
						return matches((Page)object);
					}

					public boolean matches(final Page object) {
						boolean result = false;
						if (object instanceof Spread){
							List<Page> pages = ((Spread)object).getPages();
							for (Page page : pages) {
								result = (!TextUtils.isEmpty(page.getOwnerId())
										&& !TextUtils.isEmpty(pageId)) ?
												page.getOwnerId().equals(pageId) :
													false;
												if (result){
													break;
												}
							}
						} else {
							result = (!TextUtils.isEmpty(object.getOwnerId())
									&& !TextUtils.isEmpty(pageId)) ?
											object.getOwnerId().equals(pageId) :
												false;
						}
						return result;
					}
				});
				if (pageResult != null){
					result = pageResult;
				}
			}
		}
		return result;
	}
	
	/**
	 * Stores the page on the layout chosen for the current orientation, so each orientation keeps
	 * its own current page.
	 */
	public void setPage(Context context, Page page){
		LayoutDescription layoutDescription = getLayoutDescription(context);
		if (layoutDescription != null){
			Layout2 layout = findLayout(layoutDescription);
			if (layout != null){
				layout.setCurrentPage(page);
			}
		}
	}
	
	public Page getCurrentPage(Context context){
		Page result = null;
		LayoutDescription layoutDescription = getLayoutDescription(context);
		if (layoutDescription != null){
			Layout2 layout = findLayout(layoutDescription);
			if (layout != null){
				result = layout.getCurrentPage();
			}
		}
		return result;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}


	/* Parcelable implementation */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The summarized flag is written after the summary, as an int.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeInt(summarized ? 1 : 0);
		dest.writeList(layouts);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};


	/* Private construction with Parcel */
	private Article(Parcel in) {
		// The read order must match the write order in writeToParcel.
		id = in.readString();
		title = in.readString();
		summary = in.readString();
		summarized = in.readInt() != 0;
		layouts = new ArrayList<Layout2>();
		in.readList(layouts, Layout2.class.getClassLoader());
	}

}
