/*
 * Supplies one ImagesCollectionItem per LEImageDescription to a pager. getView reuses or creates
 * an item, pushes the adapter-wide settings into it (cache prefix, shadow, padding, caption
 * offset, quality) and binds the description at that position. The setters only affect items built
 * or rebound after they are called. scrollToIndex marks one position whose next getView loads
 * synchronously.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

import java.util.List;

/**
 * Image Collection Adapter
 */
public class ImagesCollectionAdapter extends PagerAdapter {

	private Context context;
	private List<LEImageDescription> items;
	private LEImage.LEImageMode imageMode;
	private boolean bestQualityKept;
	private int captionOffset;
    private boolean shadowDisplay;
	private int scrollIndex;
	private boolean scrollPending;
	private boolean lazyLoad;
	private Rect itemPadding;
    private String prefixCacheName;

	public ImagesCollectionAdapter(Context context, List<LEImageDescription> items, LEImage.LEImageMode imageMode, boolean bestQualityKept) {
		super();
		this.context = context;
		this.items = items;
		this.imageMode = imageMode;
		this.bestQualityKept = bestQualityKept;
		// -1 means no scroll target; scrollToIndex only stores indexes inside 0..getCount()-1.
		scrollIndex = -1;
		itemPadding = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Create the view of an image item
	 * @param position the position in the list of descriptions
	 * @param convertView a recycled item, or null
	 * @param parent unused here
	 * @return the configured item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImagesCollectionItem item = null;
		if (convertView == null) {
			item = new ImagesCollectionItem(context, imageMode);
		} else {
			// A recycled view is cast directly, so convertView must have come from this adapter.
			item = (ImagesCollectionItem) convertView;
		}
        // The cache prefix and shadow flag are set before createContent because createContent
        // copies them into the new LEImage it builds.
        item.setPrefixCacheName(prefixCacheName);
        item.setShadowDisplay(shadowDisplay);
        item.createContent();
		if (itemPadding != null) {
			item.setPadding(itemPadding.left, itemPadding.top, itemPadding.right, itemPadding.bottom);
		}

		// Synchronous load (setAsyncPreload(false)) is used for every item in lazy mode, or once
		// for the pending scroll target, because clearing scrollPending consumes it. Example:
		// after scrollToIndex(2), getView(2) loads synchronously, and the next getView(2) takes
		// the else branch and pauses media.
		if (lazyLoad || (scrollIndex == position && scrollPending)) {
			item.setAsyncPreload(false);
			scrollPending = false;
		} else {
			item.pauseMedia();
		}

		item.setPagerIndex(position);
		item.setOffsetForCaption(captionOffset);
		item.setBestQualityKept(bestQualityKept);
		item.bindDescription(items.get(position));

		return item;
	}

	public void setCaptionOffset(int captionOffset) {
		this.captionOffset = captionOffset;
	}
	
	public void setItemPadding(Rect padding){
		itemPadding = padding;
	}

	public void setLazyLoad(boolean lazy) {
		lazyLoad = lazy;
	}

	public void scrollToIndex(int index) {
		if (index >= 0 && index < getCount()) {
			scrollIndex = index;
			scrollPending = true;
		}
	}

    public void setShadowDisplay(boolean shadowDisplay){
        this.shadowDisplay = shadowDisplay;
    }

    public void setPrefixCacheName( String prefixCacheName ){
        this.prefixCacheName = prefixCacheName;
    }

	@Override
	public Page getPage(Context context, int position) {
		return null;
	}

}
