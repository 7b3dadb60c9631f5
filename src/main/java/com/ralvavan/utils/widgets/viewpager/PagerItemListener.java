package com.ralvavan.utils.widgets.viewpager;

/**
 * A page view of a pager, told of the model of the page it shows.
 */
public interface PagerItemListener {

    /**
     * Shows the given page model; called each time the view is bound to a page.
     */
    void updateModel(Object model);
}
