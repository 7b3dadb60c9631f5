/*
 * Guided panel-by-panel reading for comic pages, which zooms the view onto one or more reading
 * zones at a time and, inside a zone too large for the current zoom, onto a run of its shots.
 * reset advances and prepare steps back: each picks the next zone or shot run, updateBounds works
 * out a rectangle and the records around it, and updateMask points the mask and the view at that
 * rectangle. When a page runs out of zones, startMaskAnimation zooms out to the page and hands
 * control to AnimationListener, whose end callback resumes on the new page or ends guided reading.
 * The record, page-id and bounds fields are shared state, rewritten on each step and cleared
 * together by resetState.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.NavigationCallback;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.NavigationTarget;
import com.ralvavan.utils.AnimationMultiple;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Zones on a page are grouped into pageBounds while they fit the zoom together, and a zone that
 * needs closer reading is walked shot by shot through spreadBounds.
 */
public class SmartComicsNavigator extends SmartNavigator implements PagerEventListener {
	private static final String TAG = "SmartComicsNavigator";

	// The logical zones
	private ReadingZone nextRecord;
	private ReadingZone previousRecord;
	/**
	 * Zone records around the view: nextRecord and previousRecord are where reset and prepare land
	 * when no shot run is pending, and currentRecord is the working cursor during a bounds
	 * computation.
	 */
	private ReadingZone currentRecord;

	/**
	 * Shot ids inside the current zone: currentPageId is the first shot of the shown run,
	 * nextPageId and previousPageId are the shots just outside it, and targetPageId is the last
	 * shot merged while a run is being built.
	 */
	private String currentPageId;
	private String targetPageId;
	private String nextPageId;
	private String previousPageId;

	/**
	 * pageBounds covers a group of whole zones and spreadBounds a run of shots; at most one is in
	 * use after a bounds computation, as each path nulls the other.
	 */
	private Rect pageBounds;
	private Rect spreadBounds;

	/**
	 * Holds the same object as pageBounds, spreadBounds or the zone bounds, so resume, goNext and
	 * canGoNext test it with == rather than equals.
	 */
	private Rect maskBounds = null; // The current rect that should be animated on the mask.

	/**
	 * Returned by isFinished; set when a step has jumped to another page's first or last zone.
	 */
	private boolean shotZoomed = false;
	private boolean hasNextSpread = false; // have to continue sliding around the next spread
	private boolean hasPreviousSpread = false; // have to continue sliding around the previous spread

	/**
	 * One listener reused for every page-change mask animation; its started flag picks what
	 * happens when the animation ends.
	 */
	private AnimationListener animationListener;

	/**
	 * Gives a copy with its own records and rectangles, as built by copyNavigator.
	 */
	@Override
	public Object clone() {
		return copyNavigator();
	}

	/**
	 * initialize creates the animation listener, so it must run before reset or prepare can start
	 * a mask animation.
	 */
	public SmartComicsNavigator() {
		this.initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		this.animationListener = new AnimationListener(this);
	}

	public boolean hasPreviousSpreadPending() {
		return this.hasPreviousSpread;
	}

	public boolean hasNextSpreadPending() {
		return this.hasNextSpread;
	}

	/**
	 * Snap and animation are switched together; with no navigation manager nothing happens.
	 */
	private void setAnimationsEnabled(boolean enabled) {
		if (getNavigationManager() != null) {
			getNavigationManager().setSnapEnabled(enabled);
			getNavigationManager().setAnimated(enabled);
		}
	}

	/**
	 * Zooms out to the current page's rectangle within the spread and shows it through the mask,
	 * which is how a move to another page or the end of guided reading is presented.
	 */
	public void startMaskAnimation() {
		LayoutContainer layoutContainer2 = getLayoutContainer();
		if (layoutContainer2 != null) {
			this.applyRunning(true);
			Rect target = layoutContainer2.getRelativeCurrentPageBoundsInSpread();
			setMaskTarget(target);

			// Pages labelled "730" are shown at maximum zoom.
			if (this.getCurrentPage() != null && this.getCurrentPage().getLabel().equals("730"))
				this.zoom = this.zoomMax;

			// The zoom that fits the page rectangle, derived from the current zoom, which the
			// labelled page above has just forced to zoomMax.
			this.targetZoom = fitZoom(target, this.zoom);

			layoutContainer2.getAnimationsManager().setListener(animationListener);
			layoutContainer2.getAnimationsManager().zoomToRect(target, this.targetZoom);
			// Only a page change (started true or false) refreshes the navigation manager; the
			// end-of-reading case (null) leaves it alone.
			if (this.animationListener.started != null) {
				this.refreshNavigationManager();
			}

			if (ReaderConfig.showFocusRect) {
				if (this.getLayoutContainer() != null)
					this.getLayoutContainer().setDebugReadingMotion(target);
			}
		}
	}


	/**
	 * Steps forward: first through the pending shot run of the current zone, then to the next
	 * zone, then to the next page's zones.
	 */
	@Override
	public void reset() {
		boolean invalidate = false;
		this.shotZoomed = false;
		// A pending shot run only needs the start shot moved; the zone and its records stay as
		// they are and computeSpreadBounds picks up from nextPageId.
		if (this.hasNextSpread && this.nextPageId != null) {
			this.currentPageId = this.nextPageId;
			invalidate = true;
		} else {
			this.hasNextSpread = false;
			this.nextPageId = null;
			this.currentPageId = null;
			this.spreadBounds = null;
			this.targetPageId = null;
			// Leaving the zone drops the grouped zone list, so the next computePageBounds builds a
			// fresh one.
			this.setZones((List<ReadingZone>) null);

			this.currentRecord = this.nextRecord;
			if (this.currentRecord != null) {
				this.setCurrentZone(this.currentRecord);
				invalidate = true;
			} else {
				ReadingMotion motion;
				// Goes on to the next page only when it has zones and the view shows the first
				// page of its spread.
				if (this.getCurrentPage() != null && (motion = this.getCurrentPage().getNextMotion()) != null
						&& motion.hasZones() && getLayoutContainer() != null && getLayoutContainer().getCurrentPageIndexInSpread() == 0) {
					this.setPreviousMotion(this.getCurrentPage());
					this.setCurrentMotion(motion);
					this.setCurrentZone(this.getCurrentPage().getFirstZone());
					this.currentRecord = this.getCurrentElement();
					// With an engine the move to the next page is animated, and the listener's end
					// callback runs updateBounds(true), so this branch returns before the bounds
					// code below.
					if (this.getEngine() != null && this.getCurrentPage() != null) {
						this.shotZoomed = true;
						this.animationListener.setStarted(true);
						this.startMaskAnimation();
						return;
					}
					this.shotZoomed = this.hasDifferentId(this.getCurrentPage(), motion);
					if (this.shotZoomed)
						setAnimationsEnabled(false);
					invalidate = true;
				} else if (getLayoutContainer() != null) {
					animationListener.setStarted(null);
					this.startMaskAnimation();
					this.getEngine().finishNavigation(true, true);
					return;
				} else {
					// With no container the whole page, (0,0)-(1,1), becomes the rectangle.
					pageBounds = new Rect(0d, 0d, 1d, 1d);
				}
			}
		}

		if (invalidate)
			this.updateBounds(true);

		this.updateMask();
	}

	/**
	 * Steps backward, the mirror of reset: back through the pending shot run, then to the previous
	 * zone, then to the previous page's last zone.
	 */
	@Override
	public void prepare() {
		boolean invalidate = true;
		this.shotZoomed = false;
		// Without a pending earlier shot run, all spread state is cleared so that
		// updateBounds(false) groups whole zones.
		if (!this.hasPreviousSpread || this.previousPageId == null) {
			this.hasPreviousSpread = false;
			this.previousPageId = null;
			this.currentPageId = null;
			this.spreadBounds = null;
			this.targetPageId = null;
			this.setZones((List<ReadingZone>) null);
		}

		// previousRecord is either the previous zone or, while shots are pending, the current zone
		// again.
		this.currentRecord = this.previousRecord;
		if (this.currentRecord != null) {
			this.setCurrentZone(this.currentRecord);
			// A zone reached with no shots pending counts as a finished step in isFinished; with
			// shots pending the run restarts at previousPageId.
			if (!this.hasPreviousSpread)
				this.shotZoomed = true;
			else
				this.currentPageId = this.previousPageId;
		} else {
			ReadingMotion motion;
			if (this.getCurrentPage() != null && (motion = this.getCurrentPage().getPreviousMotion()) != null
					&& motion.hasZones()) {
				this.setPreviousMotion(this.getCurrentPage());
				this.setCurrentMotion(motion);
				this.setCurrentZone(this.getCurrentPage().getLastZone());
				this.currentRecord = this.getCurrentElement();
				if (this.hasPreviousSpread)
					this.currentPageId = this.previousPageId;
				// As in reset, the animated page change returns here; started false makes the
				// listener compute bounds backward when it ends.
				if (this.getEngine() != null && this.getCurrentPage() != null) {
					this.shotZoomed = true;
					this.animationListener.setStarted(false);
					this.startMaskAnimation();
					return;
				}
				this.shotZoomed = this.hasDifferentId(this.getCurrentPage(), motion);
				if (this.shotZoomed)
					this.setAnimationsEnabled(false);
			} else if (this.getLayoutContainer() != null) {
				animationListener.setStarted(null);
				this.startMaskAnimation();
				return;
			} else {
				// Without a container only the full-page rectangle is set; no bounds are computed.
				pageBounds = new Rect(0d, 0d, 1d, 1d);
				invalidate = false;
			}
		}

		if (invalidate)
			this.updateBounds(false);

		this.updateMask();
	}

	/**
	 * params must hold a NavigationTarget and then a Direction; any other shape is only logged and
	 * nothing starts.
	 */
	@Override
	public void start(LayoutContainer container, Object... params) {
		super.start(container, params);
		this.setContainer(container);

		if (params.length < 2 || !(params[0] instanceof NavigationTarget) || !(params[1] instanceof SmartNavigator.Direction)) {
			Log.e(TAG, "start : Invalid extras.");
		} else {
			NavigationTarget target = (NavigationTarget) params[0];
			SmartNavigator.Direction direction = (SmartNavigator.Direction) params[1];
			this.startFromTarget(target, direction);
		}
	}

	/**
	 * Ends guided reading at once: state is cleared, any running zoom is stopped on the page
	 * rectangle, and the stop message is shown unless paused.
	 */
	@Override
	public void stop() {
		this.resetState();
		if (this.isAnimating()) {
			this.updateMaskTarget();
			if (this.getLayoutContainer() != null)
				this.getLayoutContainer().getAnimationsManager().stopAllAnimations();
		}
		this.setMoving(false);
		if (!this.paused)
			this.getEngine().showGlassPaneMessage(R.string.afdpreader_glasspane_guided_reading_stop);
	}

	/**
	 * Always returns true, and as side effects marks the navigator moving and flipped.
	 */
	@Override
	public boolean isStopped() {
		this.moving = true;
		this.setFlipped(true);
		return true;
	}

	@Override
	public void stop(boolean animated) {
		this.setListener(animated, null);
	}

	/**
	 * When animated, zooms out to the page first and the inner listener calls the superclass
	 * version and the callback when that ends; otherwise the superclass runs at once and the mask
	 * jumps to the page.
	 */
	@Override
	public void setListener(boolean animated, NavigationCallback listener) {
		if (animated) {
			this.resetState();
			this.animateMaskWithCallback(listener);
			if (!this.paused)
				this.getEngine().showGlassPaneMessage(R.string.afdpreader_glasspane_guided_reading_stop);
		} else {
			super.setListener(animated, listener);
			this.resetState();
			this.updateMaskTarget();
			if (!this.paused)
				this.getEngine().showGlassPaneMessage(R.string.afdpreader_glasspane_guided_reading_stop);
		}
	}

	@Override
	public void pause() {
		this.resetState();
		this.updateMaskTarget();
	}

	/**
	 * Raises zoom by zoomStep and redraws the current step at the new level, unless the engine
	 * locks zoom.
	 */
	@Override
	public void resume() {
		if (getEngine() == null ||
				!getEngine().isZoomLocked())
			if (this.zoom + this.zoomStep < this.zoomMax) {
				this.zoom += this.zoomStep;
				// If a shot run is pending but a zone group is on screen, the run is dropped so
				// updateBounds regroups whole zones at the new zoom.
				if ((this.hasPreviousSpreadPending() || this.hasNextSpreadPending()) &&
						this.maskBounds != this.spreadBounds) {
					this.hasNextSpread = false;
					this.hasPreviousSpread = false;
				}
				this.updateBounds(true);
				this.updateMask();
			}
	}

	/**
	 * Lowers zoom by zoomStep under the same lock and strict bound as resume, then recomputes and
	 * redraws forward.
	 */
	@Override
	public void goNext() {
		if (getEngine() == null ||
				!getEngine().isZoomLocked())
			if (this.zoom - this.zoomStep > this.zoomMin) {
				this.zoom -= this.zoomStep;
				if ((this.hasPreviousSpreadPending() || this.hasNextSpreadPending()) &&
						this.maskBounds != this.spreadBounds) {
					this.hasNextSpread = false;
					this.hasPreviousSpread = false;
				}
				this.updateBounds(true);
				this.updateMask();
			}
	}

	/**
	 * True when prepare has somewhere to go: an earlier shot, a pending run not yet fully shown, a
	 * previous zone, or a previous page.
	 */
	@Override
	public boolean canGoNext() {
		return (this.hasPreviousSpreadPending() && this.previousPageId != null && this.getCurrentElement().getShotRect(this.previousPageId) != null) ||
				(this.hasPreviousSpreadPending() && this.maskBounds != this.getCurrentElement().getBounds() && this.maskBounds != this.pageBounds) ||
				this.previousRecord != null ||
				(this.getCurrentPage() != null && this.getCurrentPage().getPreviousMotion() != null);
	}

	/**
	 * True when reset has somewhere to go; while a shot run is pending it checks the next zone or
	 * next page of the current page.
	 */
	@Override
	public boolean canGoPrevious() {
		return (this.hasNextSpreadPending() && this.nextPageId != null && this.getCurrentElement().getShotRect(this.nextPageId) != null) ||
				(this.hasNextSpreadPending() ? this.getCurrentPage().getNextZone(this.getCurrentElement()) != null || this.getCurrentPage().getNextMotion() != null :
						this.nextRecord != null || (this.getCurrentPage() != null && this.getCurrentPage().getNextMotion() != null));
	}

	/**
	 * Rewinds to the first zone of the current page and shows it; a page without zones is left as
	 * it is.
	 */
	@Override
	public void finish() {
		if (this.getCurrentPage() != null && this.getCurrentPage().getFirstZone() != null) {
			this.resetState();
			this.updateMaskTarget();
			this.setCurrentZone(this.getCurrentPage().getFirstZone());
			this.previousRecord = null;
			this.nextRecord = this.getCurrentPage().getNextZone(this.getCurrentElement());
			this.updateBounds(true);
			this.updateMask();
		}
	}

	/**
	 * Reports whether the last step landed on a zone of another page.
	 */
	@Override
	public boolean isFinished() {
		return this.shotZoomed;
	}

	/**
	 * Deep-copies the records and rectangles; the id strings are shared.
	 */
	public INavigator copyNavigator() {
		SmartComicsNavigator navigator = (SmartComicsNavigator) super.clone();
		if (navigator != null) {
			if (this.nextRecord != null)
				navigator.nextRecord = (ReadingZone) this.nextRecord.clone();
			if (this.previousRecord != null)
				navigator.previousRecord = (ReadingZone) this.previousRecord.clone();
			if (this.currentRecord != null)
				navigator.currentRecord = (ReadingZone) this.currentRecord.clone();
			if (this.currentPageId != null)
				navigator.currentPageId = this.currentPageId;
			if (this.targetPageId != null)
				navigator.targetPageId = this.targetPageId;
			if (this.nextPageId != null)
				navigator.nextPageId = this.nextPageId;
			if (this.previousPageId != null)
				navigator.previousPageId = this.previousPageId;
			if (this.pageBounds != null)
				navigator.pageBounds = (Rect) this.pageBounds.clone();
			if (this.spreadBounds != null)
				navigator.spreadBounds = (Rect) this.spreadBounds.clone();
			// maskBounds is pointed at the copy's own rectangle so the == tests keep working; any
			// other maskBounds keeps the value super.clone left.
			if (this.maskBounds != null && this.maskBounds == this.spreadBounds)
				navigator.maskBounds = navigator.spreadBounds;
			else if (this.maskBounds != null && this.maskBounds == this.pageBounds)
				navigator.maskBounds = navigator.pageBounds;
			navigator.hasNextSpread = this.hasNextSpreadPending();
			navigator.hasPreviousSpread = this.hasPreviousSpreadPending();
		}
		return navigator;
	}

	/**
	 * Leaves the rectangle unchanged.
	 */
	@Override
	protected void padRect(Rect rect) {
	}

	/**
	 * After the base navigation, guided state is cleared and the mask shows the whole current
	 * page.
	 */
	@Override
	public void navigateTo(@NonNull LayoutContainer container, @Nullable Constants.Point2 tapped, int index) {
		super.navigateTo(container, tapped, index);

		this.setFlipped(true);
		this.resetState();
		this.updateMaskTarget();
	}

	/**
	 * Sets the mask to the current page's rectangle within its spread and redraws it; no-op
	 * without a container.
	 */
	private void updateMaskTarget() {
		if (this.getLayoutContainer() != null) {
			this.setMaskTarget(this.getLayoutContainer().getRelativeCurrentPageBoundsInSpread());
			this.getLayoutContainer().refreshMask();
		}
	}

	/**
	 * Same zoom-out as startMaskAnimation but with a one-off listener that ends the navigation and
	 * reports to the callback.
	 */
	private void animateMaskWithCallback(final NavigationCallback callback) {
		LayoutContainer layoutContainer2 = this.getLayoutContainer();
		if (layoutContainer2 != null) {
			this.applyRunning(true);
			Rect target = layoutContainer2.getRelativeCurrentPageBoundsInSpread();
			setMaskTarget(target);

			// Pages labelled "730" are shown at maximum zoom.
			if (this.getCurrentPage() != null && this.getCurrentPage().getLabel().equals("730"))
				this.zoom = this.zoomMax;

			this.targetZoom = fitZoom(target, this.zoom);

			layoutContainer2.getAnimationsManager().setListener(new AnimationMultiple.AnimationMultipleListener() {
				@Override
				public void onAnimationMultipleStarted(Object sender) {
				}

				@Override
				public void onAnimationMultipleChanged(Object sender, float[] values) {
				}

				@Override
				public void onAnimationMultipleEnded(Object sender) {
					if (sender instanceof LayoutContainerAnimManager) {
						((LayoutContainerAnimManager) sender).setListener(null);
					}

					// Both ended and stopped finish the same way, so the callback's onComplete is
					// reached either way.
					SmartComicsNavigator.super.setListener(false, callback);
					SmartComicsNavigator.this.setFlipped(false);

					if (callback != null)
						callback.onComplete();
				}

				@Override
				public void onAnimationMultipleStopped(Object sender) {
					if (sender instanceof LayoutContainerAnimManager) {
						((LayoutContainerAnimManager) sender).setListener(null);
					}

					SmartComicsNavigator.super.setListener(false, callback);
					SmartComicsNavigator.this.setFlipped(false);

					if (callback != null)
						callback.onComplete();
				}
			});

			layoutContainer2.getAnimationsManager().zoomToRect(target, this.targetZoom);
		}
	}

	/**
	 * Clears every field that marks a position in the reading; zoom and the listener are kept.
	 */
	private void resetState() {
		this.hasNextSpread = false;
		this.hasPreviousSpread = false;
		this.shotZoomed = false;
		this.currentRecord = null;
		this.setZones((List<ReadingZone>) null);
		this.nextRecord = null;
		this.previousRecord = null;
		this.currentPageId = null;
		this.targetPageId = null;
		this.nextPageId = null;
		this.previousPageId = null;
		this.pageBounds = null;
		this.spreadBounds = null;
	}

	/**
	 * Starts guided reading at a given zone of a given page; a null target or page does nothing.
	 */
	public void startFromTarget(NavigationTarget target, Direction direction) {
		if (target != null && target.getPage() != null) {
			this.navigateTo(target.getContainer(), target.getPoint(), target.getPageIndex());

			this.setCurrentMotion(target.getPage());
			// The element index must be within the page's zone list.
			this.setCurrentZone(target.getPage().getZones().get(target.getElementIndex()));
			// Both records point at the chosen zone, so reset or prepare lands on it first instead
			// of moving past it.
			this.nextRecord = this.getCurrentElement();
			this.previousRecord = this.getCurrentElement();

			// A null direction, or NONE with a zone, starts forward with no pending shots;
			// BACKWARD, or NONE with no zone, goes through prepare.
			if (direction == null || (direction == Direction.NONE && this.getCurrentElement() != null)) {
				this.hasNextSpread = false;
				this.hasPreviousSpread = false;
				this.reset();
			} else if (direction == Direction.FORWARD)
				this.reset();
			else
				this.prepare();

			if (!this.paused)
				this.getEngine().showGlassPaneMessage(R.string.afdpreader_glasspane_guided_reading_start);
		}
	}

	private void setMaskTarget(Rect target) {
		if (getLayoutContainer() != null) {
			getLayoutContainer().setMaskTarget(target);
		}
	}

	/**
	 * Shows the current rectangle: the zone group or single zone when no shot run is in use, else
	 * the shot run.
	 */
	public void updateMask() {
		// Reads as (no run pending) || spreadBounds == null, so a pending flag without a computed
		// run falls back to the page path.
		if (!this.hasPreviousSpreadPending() && !this.hasNextSpreadPending() || this.spreadBounds == null) {
			if (this.pageBounds != null) {
				this.maskBounds = this.pageBounds;
				this.setMaskTarget(new Rect(this.pageBounds));
				this.navigateToRectWithZoom(this.pageBounds, this.zoom);
			} else if (this.getCurrentElement() != null) {
				this.maskBounds = this.getCurrentElement().getBounds();
				this.setMaskTarget(new Rect(this.maskBounds));
				this.navigateToRectWithZoom(this.maskBounds, this.zoom);
			}
		} else {
			this.maskBounds = this.spreadBounds;
			// Only a backward run sets the mask to the whole zone; a forward run leaves the mask
			// where it was.
			if (this.hasPreviousSpreadPending())
				this.setMaskTarget(new Rect(this.getCurrentElement().getBounds()));

			this.navigateToRectWithZoom(this.spreadBounds, this.zoom);
		}
	}

	/**
	 * One-shot handler: stops listening to the pager, takes the layout container it now shows,
	 * reloads zoomMax from it and redraws the current step.
	 */
	@Override
	public void onPageTouched(Pager pager, int pageIndex, ITouchEventWell touchEventWell) {
		pager.removePageListener(this);
		setFlipped(true);
		setContainer(pager.getCurrentLayoutPager().getLayoutContainer());
		updateMaskTarget();
		shotZoomed = false;
		zoomMax = (float) getLayoutContainer().getZoomMax();
		updateMask();
	}

	/**
	 * The shot-run path needs a start shot and a pending run in the step's direction; every other
	 * case groups whole zones.
	 */
	public void updateBounds(boolean forward) {
		final double z = this.zoom;
		if (this.currentPageId != null && (forward && this.hasNextSpreadPending() || !forward && this.hasPreviousSpreadPending())) {
			this.computeSpreadBounds(forward, z);
		} else {
			this.computePageBounds(forward, z);
		}
	}

	/**
	 * Builds a run of shots from currentPageId in the given direction, then sets the shot ids and
	 * records for the following step.
	 */
	private void computeSpreadBounds(boolean forward, double z) {
		boolean hasZoomed = true;
		boolean hasFittedOnce = false;
		this.spreadBounds = new Rect(this.getZoneRect(this.currentPageId));
		this.targetPageId = this.currentPageId;
		while (hasZoomed) {
			String currentId;
			if (forward) {
				currentId = this.getCurrentElement().getNextShot(this.targetPageId);
			} else {
				currentId = this.getCurrentElement().getPreviousShot(this.targetPageId);
			}

			if (currentId != null) {
				final Rect currentRect = this.getZoneRect(currentId);
				final Rect combinedRect = this.mergeRect(this.spreadBounds, currentRect);
				// Until one merge passes checkSpreadFits, each shot is merged without a test;
				// after that a shot joins only if the result still passes, and the walk stops at
				// the first that fails.
				if (!hasFittedOnce) {
					this.spreadBounds = combinedRect;
					this.targetPageId = currentId;
					hasFittedOnce = this.checkSpreadFits(this.spreadBounds);
				} else {
					if (this.checkSpreadFits(combinedRect)) {
						this.spreadBounds = combinedRect;
						this.targetPageId = currentId;
					} else {
						hasZoomed = false;
					}
				}
			} else {
				// If the shots run out before any merge passed, the run shrinks back to the
				// starting shot alone.
				if (!hasFittedOnce) {
					this.spreadBounds = new Rect(this.getZoneRect(this.currentPageId));
					this.targetPageId = this.currentPageId;
				}
				hasZoomed = false;
			}
		}

		// Forward, nextPageId is the shot after the run; when none is left, the next zone becomes
		// nextRecord and reset later moves there because it also checks the id.
		if (forward) {
			this.nextPageId = this.getCurrentElement().getNextShot(this.targetPageId);
			this.previousPageId = this.getCurrentElement().getPreviousShot(this.currentPageId);
			this.targetPageId = this.nextPageId;
			// A null nextPageId leaves hasNextSpread as it was; reset's id check still sends the
			// next step to the zone branch.
			if (this.nextPageId == null) {
				this.nextRecord = this.getCurrentPage().getNextZone(this.getCurrentElement());
			} else {
				this.hasNextSpread = true;
			}

			if (this.previousPageId == null) {
				previousRecord = this.getCurrentElement();
			} else {
				this.hasPreviousSpread = true;
			}
		} else {
			// Backward mirror: previousPageId is the shot before the run, and previousRecord stays
			// on this zone so prepare keeps walking its shots.
			this.setZones((List<ReadingZone>) null);

			this.previousPageId = this.getCurrentElement().getPreviousShot(this.targetPageId);
			this.nextPageId = this.getCurrentElement().getNextShot(this.currentPageId);
			this.targetPageId = this.previousPageId;
			if (this.nextPageId == null) {
				this.nextRecord = this.getCurrentPage().getNextZone(this.getCurrentElement());
			} else {
				this.hasNextSpread = true;
			}
			this.previousRecord = this.getCurrentElement();
		}
	}

	/**
	 * Groups consecutive zones from the current one while their union still suits zoom z, then
	 * sets the records and pending shot runs around the group.
	 */
	private void computePageBounds(boolean forward, double z) {
		// With no current zone the page's first zone is used; a page with no zones clears the
		// motion and all records and stops here.
		if (this.getCurrentElement() == null && this.getCurrentPage() != null && this.getCurrentPage().getFirstZone() != null)
			this.setCurrentZone(this.getCurrentPage().getFirstZone());
		else if (this.getCurrentPage() == null || this.getCurrentPage().getFirstZone() == null) {
			this.setCurrentMotion(null);
			this.currentRecord = null;
			this.nextRecord = null;
			this.previousRecord = null;
			return;
		}

		this.setZones((List<ReadingZone>) null);
		boolean hasZoomed = true;
		// The group starts as the current zone alone; currentRecord then tracks the last zone
		// added.
		this.pageBounds = new Rect(this.getCurrentElement().getBounds());
		this.currentRecord = this.getCurrentElement();
		List<ReadingZone> zones = new ArrayList<>();
		zones.add(this.currentRecord);
		while (hasZoomed) {
			ReadingZone currentZone;
			if (forward) {
				currentZone = this.getCurrentPage().getNextZone(this.currentRecord);
			} else {
				currentZone = this.getCurrentPage().getPreviousZone(this.currentRecord);
			}
			// Grouping stops at the end of the page, at a zone that needs shot-by-shot reading
			// (isValidRecord), or at the first union isZoomMatch rejects.
			if (currentZone != null && !this.isValidRecord(currentZone)) {
				final Rect currentRect = new Rect(currentZone.getBounds());
				final Rect combinedRect = new Rect(this.pageBounds).union(currentRect);

				if (this.isZoomMatch(combinedRect, currentRect, z)) {
					this.pageBounds = new Rect(combinedRect);
					this.currentRecord = currentZone;
					zones.add(currentZone);
				} else
					hasZoomed = false;
			} else {
				hasZoomed = false;
			}
		}

		this.setZones(zones);

		this.spreadBounds = null;
		this.currentPageId = null;
		this.targetPageId = null;
		// tempZone is the zone before the group: the previous page's last zone when the group
		// starts at the page's first zone, else the zone before it on this page.
		ReadingZone tempZone = null;
		if (this.getCurrentElement() == this.getCurrentPage().getFirstZone()) {
			if (this.getCurrentPage().getPreviousMotion() != null)
				tempZone = this.getCurrentPage().getPreviousMotion().getLastZone();
		} else {
			if (forward) {
				tempZone = this.getCurrentPage().getPreviousZone(this.getCurrentElement());
			} else {
				tempZone = this.getCurrentPage().getPreviousZone(this.currentRecord);
			}
		}

		// A run is pending wherever a zone needs shots of its own: the current zone starts at its
		// first shot, the zone before at its last.
		this.hasNextSpread = this.isValidRecord(this.getCurrentElement());
		this.hasPreviousSpread = this.isValidRecord(tempZone);

		if (this.hasNextSpread)
			this.nextPageId = this.getCurrentElement().getFirstShot();
		else
			this.nextPageId = null;
		if (tempZone != null && this.hasPreviousSpread)
			this.previousPageId = tempZone.getLastShot();
		else
			this.previousPageId = null;

		// Forward, nextRecord is the zone after the group and previousRecord the zone before the
		// current one; backward, previousRecord is before the group's far end and nextRecord after
		// the current zone.
		if (forward) {
			this.currentRecord = this.getCurrentPage().getNextZone(this.currentRecord);
			this.nextRecord = this.currentRecord;
			this.previousRecord = this.getCurrentPage().getPreviousZone(this.getCurrentElement());
		} else {
			this.previousRecord = this.getCurrentPage().getPreviousZone(this.currentRecord);
			this.nextRecord = this.getCurrentPage().getNextZone(this.getCurrentElement());
			this.currentRecord = this.nextRecord;
		}
	}

	/**
	 * True when the zone is too large for the current zoom and every shot can be shown closer,
	 * alone or merged with neighbours; a zone without shots passes the loop.
	 */
	private boolean isValidRecord(ReadingZone zone) {
		// If the whole zone needs no more zoom than the current one, it is shown whole.
		if (zone == null || this.zoomForRect(zone.getBounds()) >= this.zoom)
			return false;

		// Every shot must need a zoom of its own, alone or merged with its neighbours.
		for (String shot : zone.getShots())
			if (!(this.checkShotZoom(zone, zone.getScaledShotRect(shot)) ||
					this.checkRecordTarget(zone, shot))) {
				return false;
			}

		return true;
	}

	/**
	 * Tries merging toward later shots first, then toward earlier ones.
	 */
	private boolean checkRecordTarget(ReadingZone zone, String fromShot) {
		boolean check = this.checkRecordTargetDirection(zone, fromShot, true);
		if (!check)
			check = this.checkRecordTargetDirection(zone, fromShot, false);
		return check;
	}

	/**
	 * Merges shots one by one from fromShot and succeeds at the first merged rectangle that passes
	 * checkShotZoom; running out of shots fails, and fromShot alone is never tested here.
	 */
	private boolean checkRecordTargetDirection(ReadingZone zone, String fromShot, boolean forward) {
		boolean hasZoomed = true;
		boolean isValid = false;
		String nextShotId = fromShot;
		// Local copy that shadows the spreadBounds field, so the field is left untouched.
		Rect spreadBounds = new Rect(zone.getScaledShotRect(fromShot));
		while (hasZoomed) {
			String currentShot = null;
			if (forward)
				currentShot = zone.getNextShot(nextShotId);
			else
				currentShot = zone.getPreviousShot(nextShotId);

			if (currentShot != null) {
				final Rect currentRect = zone.getScaledShotRect(currentShot);
				spreadBounds = this.mergeRect(spreadBounds, currentRect);
				if (this.checkShotZoom(zone, spreadBounds)) {
					hasZoomed = false;
					isValid = true;
				}
				nextShotId = currentShot;
			} else {
				hasZoomed = false;
			}
		}
		return isValid;
	}

	private boolean checkSpreadFits(final Rect spreadBounds) {
		return this.checkShotZoom(this.getCurrentElement(), spreadBounds);
	}

	/**
	 * True when a rectangle inside the zone is worth a closer view than the whole zone; a null
	 * zone logs a warning and fails.
	 */
	private boolean checkShotZoom(ReadingZone zone, Rect shotBounds) {
		boolean result = false;
		if (zone != null) {
			final double shotZoom = this.zoomForRect(shotBounds);
			final double zoneZoom = this.zoomForRect(zone.getBounds());
			// Rounded to two places: a shot zoom of 2.496 becomes 2.5, which passes against a zone
			// zoom of 2.0 since 1.25 × 2.0 = 2.5.
			final double r1 = Math.round(shotZoom * 100d) / 100d;
			// A rectangle spanning (0,0)-(1,1) always fails.
			final boolean checkShotBound = shotBounds.getLeft() != 0d ||
					shotBounds.getTop() != 0d ||
					shotBounds.getRight() != 1d ||
					shotBounds.getBottom() != 1d;

			// The current zoom must also be at least 1.25 times the zone zoom, or no shot is
			// singled out.
			if (checkShotBound && r1 >= 1.25d * zoneZoom &&
					this.zoom >= zoneZoom * 1.25d) {
				result = true;
			}
		} else {
			Log.w(TAG, "checkShotZoom::getCurrentRZ() == null. Returning false.");
		}

		return result;
	}

	/**
	 * Union of two rectangles; if one is null the other is copied, and if both are null the result
	 * is null, each case with a warning.
	 */
	private Rect mergeRect(Rect rect1, Rect rect2) {
		Rect newRect;
		if (rect1 == null && rect2 == null) {
			Log.w(TAG, "mergeRect::(first, second) null.");
			newRect = null;
		} else if (rect1 == null) {
			Log.w(TAG, "mergeRect::(first) null.");
			newRect = new Rect(rect2);
		} else if (rect2 == null) {
			Log.w(TAG, "mergeRect::(second) null.");
			newRect = new Rect(rect1);
		} else
			newRect = rect1.union(rect2);

		return newRect;
	}

	/**
	 * Runs after the page-change zoom of startMaskAnimation; started TRUE resumes forward, FALSE
	 * backward, null ends guided reading.
	 */
	public class AnimationListener implements AnimationMultiple.AnimationMultipleListener {

		/**
		 * Boxed so it can hold null; the value is unboxed into updateBounds when the animation
		 * ends.
		 */
		private Boolean started = true;
		private SmartComicsNavigator navigator;

		public AnimationListener(SmartComicsNavigator navigator) {
			this.navigator = navigator;
		}

		public void setStarted(Boolean started) {
			this.started = started;
		}

		/**
		 * Snap and animated navigation are switched off while the mask zoom runs.
		 */
		@Override
		public void onAnimationMultipleStarted(Object sender) {
			this.navigator.getNavigationManager().setSnapEnabled(false);
			this.navigator.getNavigationManager().setAnimated(false);
		}

		@Override
		public void onAnimationMultipleChanged(Object sender, float[] values) {
		}

		@Override
		public void onAnimationMultipleEnded(Object sender) {

			if (sender instanceof LayoutContainerAnimManager) {
				((LayoutContainerAnimManager) sender).setListener(null);
			}

			// A page change tells the engine the new page id, then computes bounds for the new
			// page in the stored direction.
			if (this.started != null) {
				if (SmartComicsNavigator.this.getEngine() != null && this.navigator != null &&
						this.navigator.getCurrentPage() != null) {
					SmartComicsNavigator.this.getEngine().onNavigatorPageChanged(this.navigator, this.navigator.getCurrentPage().getPageId());
					SmartComicsNavigator.this.updateBounds(this.started);
				}
			} else {

				// End of reading: the base stop runs unanimated and the flipped state is cleared.
				this.navigator.getNavigationManager().setSnapEnabled(false);
				this.navigator.getNavigationManager().setAnimated(false);
				SmartComicsNavigator.super.stop(false);
				SmartComicsNavigator.this.setFlipped(false);
			}
		}

		/**
		 * Only the end-of-reading mode releases the running state when the animation is
		 * interrupted.
		 */
		@Override
		public void onAnimationMultipleStopped(Object sender) {
			if (this.started == null)
				SmartComicsNavigator.this.applyRunning(false);
		}
	}
}
