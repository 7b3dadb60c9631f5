package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.ItemInfo;

import java.util.List;

/**
 * Generic base view model of any cell view model.
 */
public class BaseCellViewModel {
    /**
     * Source of the content.
     */
    protected ItemInfo.LinkKind source;

    /**
     * Title of the cell.
     */
    protected String title;

    /**
     * The item tags.
     */
    protected List<String> tags;

    /**
     * The item's visibility.
     */
    protected boolean visible;

    /**
     * Return the view cell's visibility.
     *
     * @return The view cell's visibility.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Return all the view cell's tags.
     *
     * @return The list of tags.
     */
    public List<String> getTags() {
        // Returns the same list that was passed to the constructor, so changes made through either
        // reference are visible to both.
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public ItemInfo.LinkKind getSource() {
        return source;
    }

    /**
     * Constructor of a model for a cell view.
     *
     * @param source  Source of the content.
     * @param title   Title of the cell.
     * @param tags    The given list of tags.
     * @param visible The given visibility.
     */
    public BaseCellViewModel(final ItemInfo.LinkKind source, final String title, final List<String> tags, boolean visible) {
        // Lists and strings are stored as given, without copying or null checks.
        this.source = source;
        this.title = title;
        this.tags = tags;
        this.visible = visible;
    }

}
