package com.ralvavan.framework.utils.widgets.treelist;

/**
 * A listener that will notify anyone when an element is expanded or collapsed.
 */
public interface TreeItemListener {

    /**
     * Expand the element at the wanted position.
     * @param position An integer representing the position inside of the {@link FlattenedTreeAdapter}.
     */
    public void expandItem(int position);

    /**
     * Collapse the element at the wanted position.
     * @param position An integer representing the position inside of the {@link FlattenedTreeAdapter}.
     */
    public void collapseItem(int position);
}
