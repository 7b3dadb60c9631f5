package com.ralvavan.dp.reader.reflow;

/**
 * Told when the button of the reflow popup is clicked.
 */
public interface PopupListener
{
	void onPopupButtonClicked();
}
