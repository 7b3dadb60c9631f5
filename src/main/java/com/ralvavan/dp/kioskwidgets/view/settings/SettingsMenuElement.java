package com.ralvavan.dp.kioskwidgets.view.settings;

/**
 * An element of the settings menu. Currently only contains a title.
 */
public class SettingsMenuElement {

    private String title;

    /**
     * @return the element's title
     */
    public String getTitle() {
        return title;
    }
}
