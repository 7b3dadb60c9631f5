package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

/**
 * Listenner effectuant les actions lorsque l'on effectue des intéractions: 
 * @see Pager
 */
public interface PagerEventListener
{
	/**
	 * Receives the pager, the index of the touched page and the touch event well.
	 */
	public abstract void onPageTouched(Pager pager,
			int touchedPageindex, ITouchEventWell touchEventWell);

}
