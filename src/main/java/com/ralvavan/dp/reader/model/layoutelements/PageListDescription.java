/*
 * Holds the ordered pages of a paged element, with display flags, a current index and a location.
 * addPage carries the main logic: it appends the page, numbers it by position, and ties its memory
 * changes to this element's state. The first page added also sets the display mode from its kind.
 * The same mode codes as in LayoutPage decide isSinglePage and isSpreadMode.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.locations.Location2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class PageListDescription extends LayoutElementDescription {
    private List<Page> pages = new ArrayList<Page>();
	private int displayMode = 0;
    private int currentIndex;
	private boolean animated = false;
	private boolean autoPlay = true;
    private boolean doublePage;
    private boolean hasCover;
	private Location2 location;
	private boolean embedded;
	private int allowChildTouch = 1;
	private boolean zoomEnabled;
	

	public List<Page> getPages() {
		return this.pages;
	}
	
	/**
	 * Each call registers a new listener, so adding the same page twice makes the state copy run
	 * twice and leaves the page with the later index.
	 */
	public void addPage(Page page) {
		pages.add(page);
		page.getMemory().addListener(PageStatus.PageProperty.MEMORY.toString(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Copy the page memory into this element's state
				Page that = (Page) event.getSource();
				// Relies on the page memory firing events whose source is the Page itself; any
				// other source fails the cast.
				PageListDescription.this.getState().setMemory(that.getMemory().getMemory());
			}
		});
        // The order index is zero-based, so the third page added gets 2.
        page.setOrderIndex(pages.size()-1);
		// Only the first page is cast to LayoutPage, so it must be one; later pages may be any
		// Page and do not change the mode.
		if (pages.size() == 1) {
			this.setDisplayMode(((LayoutPage) page).getKind());
		}
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}
	
	public int getDisplayMode() {
		return this.displayMode;
	}
	
	/**
	 * Mode 5 is both single-page and spread, matching the LayoutPage kind checks.
	 */
	public boolean isSinglePage() {
		return (this.displayMode == 1 || this.displayMode == 5);
	}
	
	public boolean isSpreadMode() {
		return (this.displayMode == 3 || this.displayMode == 5);
	}
	
	public int getCurrentIndex() {
		return this.currentIndex;
	}
	
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public boolean isAnimated() {
		return this.animated;
	}
	
	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setDoublePage(boolean doublePage) {
		this.doublePage = doublePage;
	}
	
	public boolean isDoublePage() {
		return this.doublePage;
	}

	public boolean hasCover() {
		return this.hasCover;
	}

	public void setHasCover(boolean hasCover) {
		this.hasCover = hasCover;
	}

	/**
	 * @param embedded whether this sub layout is nested inside another element's page
	 */
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	/**
	 * Non-zero when the pages' own elements receive the touches before the sub layout.
	 */
	public int getAllowChildTouch() {
		return allowChildTouch;
	}

	public void setAllowChildTouch(int allowChildTouch) {
		this.allowChildTouch = allowChildTouch;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setLocation(Location2 location) {
		this.location = location;
	}

	public Location2 getLocation() {
		return this.location;
	}
}
