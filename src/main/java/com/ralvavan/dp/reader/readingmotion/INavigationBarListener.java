package com.ralvavan.dp.reader.readingmotion;

public interface INavigationBarListener
{

    /**
     * Called when the navigation phase was started
     *
     * @param navigator the source navigator, may be null
     */
    void onNavigationStarted(Object navigator);

    /**
     * Called when the navigation phase has changed
     *
     * @param navigator the source navigator, may be null
     */
    void onNavigationChanged(Object navigator);

    /**
     * Called when the navigation phase has finished
     *
     * @param navigator the source navigator, may be null
     */
    void onNavigationEnded(Object navigator);

    /**
     * Called when the navigation has changed into a stopped phase
     *
     * @param navigator the source navigator, may be null
     */
    void onNavigationStopped(Object navigator);

    /**
     * Called when a page turn begins. Unlike the navigation callbacks, no navigator is passed.
     */
    void onPageTurnStarted();

    /**
     * Counterpart of onPageTurnStarted, called once the page turn is over, again with no
     * navigator.
     */
    void onPageTurnEnded();

    /**
     * Called when the navigation was cancelled
     */
    void onNavigationCancelled();

    /**
     * Called when the navigation was reset
     */
    void onNavigationReset();

}
