package com.ralvavan.dp.kioskwidgets.clippings;

/**
 * Lets developers implement their own custom filtering of {@link ClippingItem}s.
 * 
 */
public interface ClippingFilter
{

	/**
	 * Tells whether a {@link ClippingItem} matches a text pattern.
	 * 
	 * @param item
	 *            the data we are checking
	 * @param textPattern
	 *            the text pattern required
	 * @return if the pattern is matched
	 */
	public boolean matches(ClippingItem item, String textPattern);

}
