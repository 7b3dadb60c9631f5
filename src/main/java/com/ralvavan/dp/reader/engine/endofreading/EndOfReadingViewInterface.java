/*
 * Declares an end-of-reading view contract: show, hide, a loading flag, a callback, and page
 * position queries.
 */
package com.ralvavan.dp.reader.engine.endofreading;

public interface EndOfReadingViewInterface {

	public void setLoading(boolean aLoading);

	/**
	 * The callback type declares no methods.
	 */
	public void setCallback(EndOfReadingCallback aEndOfReadingCallback);

	public void showEndOfReading();

	public void hideEndOfReading();

	public int getCurrentPage();

	public int getPageCount();

}
