package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Classe maintenant la position d'un viewPort dans un container.
 */
public class ViewportPositioner
{
	/**
	 * One shared instance is overwritten by every call. Callers must copy the result before
	 * calling again.
	 */
	private static Constants.Point2 result = new Constants.Point2();

	/**
	 * Methode qui renvoit la position du scrollContainer par rapport au viewport. Si le scrollContainer est plus petit
	 * que le viewport il est centré dans le viewport, sinon sa position est bornée aux bords du viewport.
	 * @param scrollContainerBounds
	 * @param viewportBounds
	 * @return
	 */
	public static Constants.Point2 computeScrollPosition(Constants.Rect scrollContainerBounds, Constants.Rect viewportBounds)
	{
		result.x = scrollContainerBounds.origin.x;
		result.y = scrollContainerBounds.origin.y;
		if (scrollContainerBounds.size.width > viewportBounds.size.width)
		{
			// The right edge would sit inside the viewport, so the right edges are aligned. For
			// example, with viewport x 0 and width 1000, a container of 1500 at -700 moves to
			// -500.
			if (scrollContainerBounds.origin.x - viewportBounds.origin.x < viewportBounds.size.width - scrollContainerBounds.size.width)
			{
				result.x = Math.round(viewportBounds.origin.x + (viewportBounds.size.width - scrollContainerBounds.size.width));
			}
			// Checked after the right edge, so anchoring to the left edge wins when both apply.
			if (scrollContainerBounds.origin.x > viewportBounds.origin.x)
			{
				// page is too wide, scroll with viewport left anchored
				result.x = Math.round(viewportBounds.origin.x);
			}
		}
		else
		{
			// page is smaller that viewport : we center the viewport.
			result.x = viewportBounds.origin.x + (viewportBounds.size.width / 2.0 - scrollContainerBounds.size.width / 2.0);
		}

		if (scrollContainerBounds.size.height > viewportBounds.size.height)
		{
			if (scrollContainerBounds.origin.y - viewportBounds.origin.y < viewportBounds.size.height - scrollContainerBounds.size.height)
			{
				result.y = Math.round(viewportBounds.origin.y + (viewportBounds.size.height - scrollContainerBounds.size.height));
			}

			if (scrollContainerBounds.origin.y > viewportBounds.origin.y)
			{
				// page is too high, scroll with viewport top anchored
				result.y = Math.round(viewportBounds.origin.y);
			}
		}
		else
		{
			// page is smaller that viewport : we center the viewport.
			result.y = viewportBounds.origin.y + (viewportBounds.size.height / 2.0 - scrollContainerBounds.size.height / 2.0);
		}
		return result;
	}
}
