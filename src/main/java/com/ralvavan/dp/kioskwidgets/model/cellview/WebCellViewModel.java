package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.ItemInfo;

import java.util.List;

/**
 * View model of a web cell.
 */
public class WebCellViewModel extends BaseCellViewModel {

    /**
     * Url of the web page to load.
     */
    private String url;

    /**
     * Constructor.
     *
     * @param source  Source of the content.
     * @param url     Url of the web page to load.
     * @param title   The given title.
     * @param visible The given visibility.
     * @param tags    The given list of tags.
     */
    public WebCellViewModel(final ItemInfo.LinkKind source, final String title, final String url, boolean visible, final List<String> tags) {
        // Argument order is source, title, url, visible, tags. Title and url are both strings, so
        // swapping them still compiles.
        super(source, title, tags, visible);
        this.url = url;
    }

    /**
     * Get the url of the web page to load.
     *
     * @return The url of the web page to load.
     */
    public String getUrl() {
        return url;
    }
}
