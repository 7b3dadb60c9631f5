/*
 * View event carrying a Page in a protected field; toString labels the page through
 * PageBitmapUtils.getPageLabel.
 */
package com.ralvavan.dp.reader.model.events.viewevents;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageBitmapUtils;

/**
 * Page changed event
 * 
 */
public class PageChangedEvent extends ViewEvent {

	public PageChangedEvent(Page page) {
		this.page = page;
	}

	protected Page page;

    @Override
    public String toString() {
        return "PageChangedEvent: "+PageBitmapUtils.getPageLabel(page);
    }
}
