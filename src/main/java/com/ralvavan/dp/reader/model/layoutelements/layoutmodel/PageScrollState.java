package com.ralvavan.dp.reader.model.layoutelements.layoutmodel;

import com.ralvavan.dp.reader.model.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved state of a sub-layout (scroll) element: the page shown, the scroll position in it, and the
 * states of its child elements by id.
 */
public class PageScrollState extends LayoutModel {
    private static final long serialVersionUID = 1L;

    private int page;
    private Constants.Point2 scrollState;
    private Map<String, LayoutModel> childStates = new HashMap<String, LayoutModel>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Constants.Point2 getScrollState() {
        return scrollState;
    }

    public void setScrollState(Constants.Point2 scrollState) {
        this.scrollState = scrollState;
    }

    public Map<String, LayoutModel> getChildStates() {
        return childStates;
    }

    public void putChildState(String id, LayoutModel state) {
        childStates.put(id, state);
    }
}
