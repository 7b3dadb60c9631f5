package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.ItemInfo;

import java.util.List;

/**
 * View model of a list cell.
 */
public class ListCellViewModel extends BaseCellViewModel {

    /**
     * The items of the list.
     */
    private List<String> items;

    /**
     * The heading title of the list.
     */
    private String heading;

    /**
     * The secondary items of the list.
     */
    private List<String> secondaryItems;

    /**
     * Constructor.
     *
     * @param source         Source of the content.
     * @param title          The given title.
     * @param items          The items of the list.
     * @param visible        The given visibility.
     * @param heading        The heading title of the list.
     * @param tags           The given list of tags.
     * @param secondaryItems The secondary items of the list.
     */
    public ListCellViewModel(final ItemInfo.LinkKind source, final String title, final List<String> items, boolean visible, final String heading, final List<String> tags, final List<String> secondaryItems) {
        // visible sits between items and heading. items, tags and secondaryItems are all string
        // lists stored by reference, so swapping two of them still compiles.
        super(source, title, tags, visible);
        this.heading = heading;
        this.items = items;
        this.secondaryItems = secondaryItems;
    }

    public List<String> getItems() {
        return items;
    }

    public String getHeading() {
        return heading;
    }

    public List<String> getSecondaryItems() {
        return secondaryItems;
    }
}
