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
		if (scrollContainerBounds.size.x > viewportBounds.size.x)
		{
			// The right edge would sit inside the viewport, so the right edges are aligned. For
			// example, with viewport x 0 and width 1000, a container of 1500 at -700 moves to
			// -500.
			if (scrollContainerBounds.origin.x - viewportBounds.origin.x < viewportBounds.size.x - scrollContainerBounds.size.x)
			{
				result.x = Math.round(viewportBounds.origin.x + (viewportBounds.size.x - scrollContainerBounds.size.x));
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
			result.x = viewportBounds.origin.x + (viewportBounds.size.x / 2.0 - scrollContainerBounds.size.x / 2.0);
		}

		if (scrollContainerBounds.size.y > viewportBounds.size.y)
		{
			if (scrollContainerBounds.origin.y - viewportBounds.origin.y < viewportBounds.size.y - scrollContainerBounds.size.y)
			{
				result.y = Math.round(viewportBounds.origin.y + (viewportBounds.size.y - scrollContainerBounds.size.y));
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
			result.y = viewportBounds.origin.y + (viewportBounds.size.y / 2.0 - scrollContainerBounds.size.y / 2.0);
		}
		return result;
	}
}
