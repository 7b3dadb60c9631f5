package com.ralvavan.dp.reader.layoutelements;

/**
 * Interface to described the states of a LayoutElement
 */
public interface LayoutElementStateListener {

	/**
	 * The new state is passed as an int code.
	 */
	void onStateChanged(int state);

	void onShow();

	void onHide();

	void onStart();

	void onStop2();
}
