/*
 * Receives pager scroll positions, previous position and axis.
 */
package com.ralvavan.dp.reader.engine.navigation;

public interface OnPagerScrollListener {
	void onPagerScroll(Pager pager, int left, int top, int right, int bottom, int oldLeft, int oldTop, int axis);
}
