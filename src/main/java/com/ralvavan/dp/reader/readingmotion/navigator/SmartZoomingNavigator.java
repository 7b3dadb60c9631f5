package com.ralvavan.dp.reader.readingmotion.navigator;

import android.util.Log;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Smart zooming navigator to animate between elements (by default)
 */
public class SmartZoomingNavigator extends BaseNavigator
{

	/**
	 * Start with an empty zone list and no selected zone.
	 */
	public SmartZoomingNavigator()
	{
		reset3();
	}

	@Override
	public void start(LayoutContainer container, Object... extras){

		super.start(container, extras);

		// The first extra must be the touched point. Otherwise start only logs and returns, after
		// super.start has run.
		if (extras.length < 1 || !(extras[0] instanceof Constants.Point2)) {
			Log.d("SmartZoomingNavigator", "start : Invalid extras.");
			return;
		}

		initAnimation();

		// extras[0] must be the point touched
		Constants.Point2 point = (Constants.Point2) extras[0];

		double x2 = 0;
		double y2 = 0;
		double x2pre = 0;
		double y2pre = 0;

		// With no previous zone, or after its bounds were cleared, state is rebuilt for the
		// container. Index -1 selects no motion by index.
		if (getPreviousZone() == null || getPreviousZone().getBounds() == null){
			prepareForContainer(container);
		}

		// define the reading motion scene based on point
		setCurrentMotion(container.getMotionAtPoint(point));
		// get the zone based on point location inside the scene
		setCurrentZone(findPage(point, getCurrentPage()));

		// Origins are truncated to four decimals so the same zone computed twice still compares
		// equal, e.g. 0.123456 becomes 0.1234.
		x2 = Math.floor(getCurrentElement().getBounds().origin.x * 10000) / 10000;
		y2 = Math.floor(getCurrentElement().getBounds().origin.y * 10000) / 10000;

		// Without previous bounds, the comparison is against (0, 0).
		if (getPreviousZone().getBounds() != null){
			x2pre = Math.floor(getPreviousZone().getBounds().origin.x * 10000) / 10000;
			y2pre = Math.floor(getPreviousZone().getBounds().origin.y * 10000) / 10000;
		}
		
		// check if the new zone position equals the previous one
		if (x2 == x2pre && y2 == y2pre)
		{
			// Tapping the zone already shown returns to page mode on the whole page. Clearing the
			// previous bounds makes the next tap zoom in again.
			navigationManager.setSnapEnabled(true);
			if(getEngine() != null){
				final Constants.Rect pageRect =  getEngine().getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
				getEngine().scrollToRect(pageRect, 1);
			}

			// reset the previous zone seen
			getPreviousZone().setBounds((Constants.Rect) null);
		}
		else
		{
			// update previous motion and zone.
			setPreviousMotion(getCurrentPage());
			// Recorded so that a second tap on this zone is detected as a repeat.
			setPreviousZone(getCurrentElement());

			// navigate to this zone
			navigateToZone(getCurrentElement());
		}
	}
	
	@Override
	public void stop() {
	}

	@Override
	public boolean isStopped() {
		return true;
	}

	/**
	 * Pausing drops the zone list and selected index through reset3.
	 */
	@Override
	public void pause() {
		reset3();
	}

	@Override
	public void resume() {
	}

	/**
	 * Stepping is not supported: goNext does nothing, and canGoNext and canGoPrevious always
	 * return false.
	 */
	@Override
	public void goNext() {
	}

	@Override
	public boolean canGoNext() {
		return false;
	}

	@Override
	public boolean canGoPrevious() {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void prepare() {
	}

	@Override
	public void finish() {
	}

	@Override
	public boolean isFinished() {
		return false;
	}
}
