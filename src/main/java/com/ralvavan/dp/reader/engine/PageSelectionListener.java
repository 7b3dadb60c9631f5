package com.ralvavan.dp.reader.engine;

/**
 * This interface is implemented by classes that want to be notified of reader page selection.
 *
 */
public interface PageSelectionListener {

    /**
     * Notify implementors that the current index have changed
     *
     * @param comicsReader  the reader view in action
     * @param articleIndex  the new current article index
     * @param pageIndex     the new current page index
     * @param selectIndices true to run additional selection procedure if needed
     * @param type          the page navigation type
     */
    void onPageSelected(ReaderView2 comicsReader, int articleIndex, int pageIndex,
                        boolean selectIndices, ReaderView2.NavigationType type);

}
