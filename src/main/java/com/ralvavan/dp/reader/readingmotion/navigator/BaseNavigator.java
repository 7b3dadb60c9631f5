/*
 * Turns a touched point into one navigation target built from the current motion's reading zones.
 * findPage locates the zone under the point, then collectNeighbors or collectFrom widens it by
 * absorbing adjacent zones while the merged rectangle still suits the seed zone's zoom. The zone
 * list, currentIndex and extraCount are shared state that each collection call rewrites.
 * prepareForContainer resets that state through reset3 and loads the zone list only for a valid
 * motion index.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.ArrayList;
import java.util.List;

/**
 * Base navigator class working on the list of reading zones of the current motion.
 * Neighbouring zones that fit the same zoom are grouped together.
 */
public abstract class BaseNavigator extends SmartNavigator
{

	private List<ReadingZone> pageList;
	/**
	 * Index of the first zone in the current group; -1 after a reset means no zone is selected
	 * yet.
	 */
	protected int currentIndex;
	/**
	 * Zones merged into the group besides the seed one; backward collection in collectFrom counts
	 * down, e.g. two zones gathered behind the seed give -2.
	 */
	protected int extraCount;
	protected boolean forward;

	@Override
	public void reset3(){
		super.reset3();
		currentIndex = -1;
		extraCount = 0;
		forward = true;
		// An existing list is cleared in place, so anyone holding it from getPageList sees it
		// emptied.
		if (pageList != null){
			pageList.clear();
		}else{
			pageList = new ArrayList<ReadingZone>();
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getExtraCount() {
		return extraCount;
	}

	public List<ReadingZone> getPageList() {
		return pageList;
	}

	public void setPageList(List<ReadingZone> pageList) {
		this.pageList = pageList;
	}

	protected ReadingZone findPage(Constants.Point2 point, ReadingMotion scene)
	{
		LayoutContainer containerLayout = getLayoutContainer();

		// The layout is the container's screen origin with its unscaled size times the scale, e.g.
		// a 600x800 page at scale 1.5 gives 900x1200.
		Constants.Rect layout = new Constants.Rect(containerLayout.getBounds().origin.x,
				containerLayout.getBounds().origin.y,
				containerLayout.getOriginalSize().width * containerLayout.getScale(),
				containerLayout.getOriginalSize().height * containerLayout.getScale());
		Constants.Size padding = new Constants.Size(containerLayout.getPaddingLeft(), containerLayout.getPaddingTop());

		setPageList(ElementLocator.getElementsForPage(getLayoutContainer(), scene, zoomMax));
		currentIndex = ElementLocator.findElementIndex(getPageList(), layout,	point, padding);
		// A negative index from findElementIndex falls back to the first zone; with an empty list
		// collectNeighbors then returns null.
		currentIndex = Math.max(currentIndex, 0);
		return collectNeighbors(getPageList(), currentIndex, true, false);
	}

	/**
	 * Grows the zone at index outward, one step left then one step right per pass, and each side
	 * stops for good at the list end or at the first neighbour tryAdjustZone rejects. Absorbing a
	 * left neighbour moves currentIndex to it, and each absorbed zone adds one to extraCount.
	 * Returns null when index is past the end.
	 */
	protected ReadingZone collectNeighbors(List<ReadingZone> pageRects, int index, boolean useCurrentIndex, boolean includePrevious)
	{
		if (index < pageRects.size()) {
			ReadingZone targetZone = new ReadingZone();
			targetZone.setBounds(pageRects.get(index).getBounds());
			Constants.Rect collectedRect = targetZone.getBounds();
			double seedZoom = zoomForRect(collectedRect);
			// Zoom-in is allowed when the seed's fitting zoom exceeds 95% of the current zoom plus
			// 0.3, e.g. it must be above 1.235 at zoom 1.0.
			canZoomIn = seedZoom > (zoom + 0.3) * 0.95f;

			extraCount = 0;
			forward = useCurrentIndex;

			boolean canProcessLeft = true;
			boolean canProcessRight = true;
			int preIndex = index - 1;
			int size = pageList.size();
			int nextIndex = index + 1;

			while (canProcessLeft || canProcessRight) {
				if (preIndex >= 0 && canProcessLeft) {
					Constants.Rect obj = pageList.get(preIndex).getBounds();
					canProcessLeft = tryAdjustZone(collectedRect, obj, seedZoom, targetZone);
					if (canProcessLeft) {
						currentIndex = preIndex;
						extraCount++;
					}
					preIndex--;
				} else {
					canProcessLeft = false;
				}

				if (nextIndex < size && canProcessRight) {
					Constants.Rect obj = pageList.get(nextIndex).getBounds();
					canProcessRight = tryAdjustZone(collectedRect, obj, seedZoom, targetZone);

					if (canProcessRight) {
						extraCount++;
					}
					nextIndex++;
				} else {
					canProcessRight = false;
				}
			}

			return targetZone;
		}
		return null;
	}


	/**
	 * Grows the zone at index in one direction only: forward to the list end when useCurrentIndex
	 * is true, or backward to 0. It stops at the first union that fails isZoomMatch, replaces
	 * pageList with pageRects, and needs index to lie within that list.
	 */
	protected ReadingZone collectFrom(List<ReadingZone> pageRects, int index, boolean useCurrentIndex, boolean includePrevious)
	{
		this.pageList = pageRects;

		ReadingZone targetZone = new ReadingZone();
		targetZone.setBounds(pageRects.get(index).getBounds());

		Constants.Rect collectedRect = targetZone.getBounds();
		double seedZoom = zoomForRect(collectedRect);
		canZoomIn = seedZoom > (zoom + 0.3) * 0.95f;

		extraCount = 0;
		forward = useCurrentIndex;
		boolean canProcess = true;

		int size = pageList.size();
		int direction = !useCurrentIndex ? -1 : 1;
		int offset = !useCurrentIndex ? 0 : size;

		for (int index2 = index + direction; (((index2 < offset) && offset != 0)
				|| ((index2 >= offset) && offset == 0)) && canProcess; index2 += direction) {

			Constants.Rect obj = pageList.get(index2).getBounds();
			// The union is tested before targetZone takes it, so a rejected neighbour never widens
			// the result.
			collectedRect = collectedRect.union(obj);
			if (isZoomMatch(collectedRect, obj, seedZoom)) {
				extraCount += direction;
				targetZone.setBounds(collectedRect);
			} else {
				canProcess = false;
			}
		}
		// On a forward pass with includePrevious, the group also extends backward, moving
		// currentIndex and counting those zones positively.
		if (includePrevious && useCurrentIndex) {
			canProcess = true;
			collectedRect = targetZone.getBounds();

			for (int index2 = index - 1; index2 >= 0 && canProcess; index2--) {
				Constants.Rect obj = pageList.get(index2).getBounds();
				collectedRect = collectedRect.union(obj);
				if (isZoomMatch(collectedRect, obj, seedZoom)) {
					currentIndex = index2;
					extraCount++;
					targetZone.setBounds(collectedRect);
				} else {
					canProcess = false;
				}
			}
		}
		return targetZone;
	}

	@Override
	public Object clone(){
		BaseNavigator bNav = (BaseNavigator) super.clone();
		if(getPageList() != null)
			bNav.setPageList(new ArrayList<ReadingZone>(getPageList()));
		bNav.currentIndex = currentIndex;
		bNav.extraCount = extraCount;
		return bNav;
	}

	@Override
	public void navigateTo(LayoutContainer aLayoutContainer, Constants.Point2 aPointOfInterest, int index){
		super.navigateTo(aLayoutContainer, aPointOfInterest, index);
		prepareForContainer(aLayoutContainer, index);

		// A non-null point re-resolves currentIndex against the freshly loaded list; otherwise it
		// stays at the -1 that prepareForContainer leaves.
		if (aPointOfInterest != null){

			LayoutContainer containerLayout = getLayoutContainer();

			Constants.Rect layout = new Constants.Rect(
					containerLayout.getBounds().origin.x,
					containerLayout.getBounds().origin.y,
					containerLayout.getOriginalSize().width * containerLayout.getScale(),
					containerLayout.getOriginalSize().height * containerLayout.getScale());
			Constants.Size padding = new Constants.Size(
					containerLayout.getPaddingLeft(),
					containerLayout.getPaddingTop());

			currentIndex = ElementLocator.findElementIndex(getPageList(), layout,	aPointOfInterest, padding);
			extraCount = 0;
		}
	}

	public void prepareForContainer(LayoutContainer aLayoutContainer, int index){
		reset3();
		setContainer(aLayoutContainer);
		zoomMax = (float) getLayoutContainer().getZoomMax();
		setScale(aLayoutContainer.getPageModel().getScale());
		// Index -1, as the one-argument overload passes, skips motion selection and leaves the
		// zone list empty after reset3.
		if (index != -1 && index < getMotions().size()){ // valid motion index
			setCurrentMotion(getMotions().get(index));
			setPageList(ElementLocator.getElementsForPage(getLayoutContainer(), getCurrentPage(), zoomMax));
			moving = true;
			currentIndex = -1;
			extraCount = 0;
		}
	}

	public void prepareForContainer(LayoutContainer aLayoutContainer){
		prepareForContainer(aLayoutContainer, -1);
	}
}
