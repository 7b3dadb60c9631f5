/*
 * Holds the navigation state for an ordered list of page ids: the current id, a map of pages, a
 * lock flag, optional first and last boundary ids, and a translation. getNextPageId and
 * getPreviousPageId find the current id in pageIds and step one place. They return null at either
 * end of the list, when the current id is missing from it, or when the current id is the
 * configured boundary. Only the three-argument constructor sets pageIds, which both of those
 * methods need.
 */
package com.ralvavan.dp.reader.glasspane;

import com.ralvavan.dp.reader.layoutelements.translation.Translation;
import com.ralvavan.dp.reader.model.layoutelements.attributes.NamedValue;

import java.util.List;
import java.util.Map;

public class PageSequenceState {

    private String currentPageId;
    /**
     * Stored and returned only; the next and previous lookups find the position with indexOf and
     * do not use this field.
     */
    private int index;
    private Map<String, NamedValue> pages;
    private List<String> pageIds;
    private boolean locked;
    private String firstPageId;
    private String lastPageId;
    private Translation translation;

    public PageSequenceState() {
    }

    public PageSequenceState(String currentPageId, List<String> pageIds, Map<String, NamedValue> pages) {
        this.currentPageId = currentPageId;
        this.pageIds = pageIds;
        this.pages = pages;
    }

    public String getCurrentPageId() {
        return currentPageId;
    }

    public void setCurrentPageId(String currentPageId) {
        this.currentPageId = currentPageId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Map<String, NamedValue> getPages() {
        return pages;
    }

    public List<String> getPageIds() {
        return pageIds;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFirstPage(String pageId) {
        // pageId must not be null; if no first page id was set, this is always false.
        return pageId.equals(firstPageId);
    }

    public boolean isLastPage(String pageId) {
        return pageId.equals(lastPageId);
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public String getNextPageId() {
        // With pageIds [a, b, c]: current b gives c, and current c gives null. If lastPageId is b,
        // current b also gives null although c exists; an unknown current id gives null.
        int idx = pageIds.indexOf(currentPageId);
        if (idx >= 0) {
            if (idx + 1 < pageIds.size()) {
                if (!isLastPage(currentPageId)) {
                    return pageIds.get(idx + 1);
                }
            }
        }
        return null;
    }

    public String getPreviousPageId() {
        int idx = pageIds.indexOf(currentPageId);
        // idx > 0 excludes both a missing current id (-1) and the first list entry, so either case
        // gives null.
        if (idx > 0) {
            if (!isFirstPage(currentPageId)) {
                return pageIds.get(idx - 1);
            }
        }
        return null;
    }

    public void setFirstPageId(String firstPageId) {
        this.firstPageId = firstPageId;
    }

    public String getFirstPageId() {
        return firstPageId;
    }

    public void setLastPageId(String pageId) {
        this.lastPageId = pageId;
    }
}
