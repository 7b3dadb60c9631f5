package com.ralvavan.dp.reader.gui.quickaction;

/**
 * A quick action button over the page (the bookmark button): it shows whether the page is
 * bookmarked, flashes to draw the eye, and tells its listeners when it is pressed.
 */
public interface QuickActionButton {

    /**
     * Told when the button is pressed.
     */
    interface ClickListener {

        void onClicked();
    }

    void addListener(ClickListener clickListener);

    /**
     * Fades the button in and out again.
     */
    void flash();

    /**
     * Shows whether the page shown is bookmarked.
     */
    void setBookmarked(boolean value);
}
