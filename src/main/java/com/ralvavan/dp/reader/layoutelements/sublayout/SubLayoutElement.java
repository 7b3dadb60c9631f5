/*
 * Hosts a list of sub-pages inside one layout element and shows them either through a swiping
 * Pager when the description has several pages, or through one SubLayoutPagerPage when it has
 * exactly one. The lifecycle callbacks run in order onStartShow, onStartHide, onLoad, then
 * onPause, onStop, onUnload, and each branches on page count to drive the pager or the single
 * page. Page changes fade the visible view out, snap the pager and fade it back in when content
 * loads. In double-page mode, edge arrows fade in and out as scroll permits and page touches
 * arrive. Touch wells and container listeners move from page to page as the current index changes.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.engine.navigation.PagerPreloadListener;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.listener.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listener.ObjectElementListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.PageScrollState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.widget.pager.adapter.SubPagePagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.animation.FadeAnimator;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pager load listener, scroll-permit receiver, container listener and page
 * listener, so every callback below feeds the shared currentIndex, currentView and arrow state.
 */
public class SubLayoutElement extends LayoutElement<PageListDescription> implements ILayoutPager.LayoutPagerLoadListener,
LayoutContainer.OnLayoutContainerScrollPermit, LayoutContainer.LayoutContainerListener, PagerEventListener {

	/**
	 * Notified from onPageTouched with the newly touched page index; all registrations are dropped
	 * in onStop.
	 */
	public interface OnIndexChangedListener extends EventListener {
		void onIndexChanged(SubLayoutElement subLayoutElement, int index);
	}

	/**
	 * Used only when the description has more than one page; its adapter reads the shared pages
	 * list.
	 */
	private Pager pager;

	private SubPagePagerAdapter pagerAdapter;
	/**
	 * Filled from the description in onStartShow and shared with pagerAdapter, so it must be
	 * cleared and refilled rather than replaced.
	 */
	private List<Page> pages;

	/**
	 * Used only when the description has exactly one page; created once and reused across shows.
	 */
	private SubLayoutPagerPage singlePage;
	private EventListenerList listeners = new EventListenerList();

	protected ChildTouchWellListener touchEventWell;
	/**
	 * -1 means no page is selected yet; onStartShow and onStop set it from getStartArticle,
	 * onUnload resets it to -1.
	 */
	private int currentIndex = -1;

	/**
	 * Each lasts 200 ms and keeps its end alpha, so a faded-out view stays transparent until
	 * fadeInAnimation3 runs.
	 */
	private AlphaAnimation fadeInAnimation3, fadeOutAnimation3;

	private FadeAnimator nextArrowFader, previousArrowFader;
	private ImageView nextArrowView, previousArrowView;
	/**
	 * Intrinsic drawable sizes in pixels, kept so setFactorScale can scale from them and onStop
	 * can restore them.
	 */
	private Constants.Size nextArrowSize, previousArrowSize;

	/**
	 * Set while a page change is in flight so further index changes are ignored; cleared 300 ms
	 * later by scrollUnlocker or by onLoad.
	 */
	private boolean pageChangePending;

	public SubLayoutElement(Context context) {
		super(context);
		currentIndex = -1;
		initViews();
	}

	protected void initViews() {
		setBackgroundColor(Color.TRANSPARENT);

		// The touch well must exist before singlePage and pagerAdapter are built, since both take
		// it in their constructors.
		touchEventWell = initialize();

		singlePage = new SubLayoutPagerPage(getContext(), touchEventWell);
		singlePage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Lets layoutContainerScrolled re-show the single page after it was faded out.
		singlePage.getLayoutContainer().addLayoutContainerListener(this);

		pager = new Pager(getContext(), AVEDocument.NavigationModeType.SWIPE);
		pager.setElasticMode(ElasticEventWell.ElasticMode.ELLASTICONCE);
		pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pager.setPagerType(PagerType.PagerPages);
		pager.setVisibility(View.VISIBLE);
		pager.setBackgroundColor(Color.TRANSPARENT);
		pager.setMarginViews(0);
		pager.setSnapEnableWhenScaled(false);

		// The adapter is handed this list here, so onStartShow later changes its contents in
		// place.
		pages = new ArrayList<Page>();
		pagerAdapter = new SubPagePagerAdapter(getContext(), pages, touchEventWell);
	}

	/**
	 * Subclasses may override this to supply a different touch well; it runs during construction,
	 * before subclass fields are set.
	 */
	public ChildTouchWellListener initialize() {
		return new ChildTouchWellListener(this);
	}

	/**
	 * Builds the two edge arrows; called from onStartShow only in double-page mode and after
	 * removeAllViews, so arrows are recreated on every show.
	 */
	private void onShow() {
		nextArrowView = new ImageView(getContext());
		previousArrowView = new ImageView(getContext());
		int margin = DensityUtils.dpToPx(10);
		// A vertical pager (isSinglePage) gets down and up arrows; otherwise right and left arrows
		// match the horizontal pager.
		if (getLayoutElementDescription().isSinglePage()) {

			nextArrowView.setImageResource(R.drawable.afdpreaderengine_down_arrow);
			previousArrowView.setImageResource(R.drawable.afdpreaderengine_up_arrow);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding bounds only fills outWidth and outHeight without allocating a bitmap; the
			// same options object is reused, so each size is read right after its own decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_down_arrow, options);
			nextArrowSize = new Constants.Size(options.outWidth, options.outHeight);
			BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_up_arrow, options);
			previousArrowSize = new Constants.Size(options.outWidth, options.outHeight);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) previousArrowSize.width,
					(int) previousArrowSize.height);
			layoutParams.gravity = 53;
			layoutParams.setMargins(0, margin, margin, 0);
			previousArrowView.setLayoutParams(layoutParams);

			layoutParams = new FrameLayout.LayoutParams((int) nextArrowSize.width, (int) nextArrowSize.height);
			layoutParams.gravity = 85;
			layoutParams.setMargins(0, 0, margin, margin);
			nextArrowView.setLayoutParams(layoutParams);
		} else {
			nextArrowView.setImageResource(R.drawable.afdpreaderengine_right_arrow);
			previousArrowView.setImageResource(R.drawable.afdpreaderengine_left_arrow);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_right_arrow, options);
			nextArrowSize = new Constants.Size(options.outWidth, options.outHeight);
			BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_left_arrow, options);
			previousArrowSize = new Constants.Size(options.outWidth, options.outHeight);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) previousArrowSize.width,
					(int) previousArrowSize.height);
			layoutParams.gravity = 83;
			layoutParams.setMargins(margin, 0, 0, margin);
			previousArrowView.setLayoutParams(layoutParams);

			layoutParams = new FrameLayout.LayoutParams((int) nextArrowSize.width, (int) nextArrowSize.height);
			layoutParams.gravity = 85;
			layoutParams.setMargins(0, 0, margin, margin);
			nextArrowView.setLayoutParams(layoutParams);
		}

		nextArrowView.setAdjustViewBounds(true);
		previousArrowView.setAdjustViewBounds(true);
		// Arrows start hidden; updateArrowsVisibility and the scroll-permit callbacks fade them
		// in.
		nextArrowView.setVisibility(View.INVISIBLE);
		previousArrowView.setVisibility(View.INVISIBLE);

		nextArrowFader = new FadeAnimator(nextArrowView);
		nextArrowFader.setFadeInDuration(200);
		nextArrowFader.setFadeOutDuration(200);
		nextArrowFader.setDurationBetweenAnnaimation(200);

		previousArrowFader = new FadeAnimator(previousArrowView);
		previousArrowFader.setFadeInDuration(200);
		previousArrowFader.setFadeOutDuration(200);
		previousArrowFader.setDurationBetweenAnnaimation(200);

		// Added after currentView so the arrows draw on top of the page content.
		addView(previousArrowView);
		addView(nextArrowView);
	}

	@Override
	protected void createAnimations() {
		// Adds two fade animations used by hideCurrentViewThen and showCurrentView to cross-fade
		// page changes.
		super.createAnimations();
		fadeInAnimation3 = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation3.setDuration(200);
		fadeInAnimation3.setFillAfter(true);
		fadeInAnimation3.setInterpolator(new DecelerateInterpolator());

		fadeOutAnimation3 = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation3.setDuration(200);
		fadeOutAnimation3.setFillAfter(true);
		fadeOutAnimation3.setInterpolator(new AccelerateInterpolator());
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription description) {
		super.setLayoutElementDescription(description);
		// nothing to do here
	}

	/**
	 * Null listeners are silently ignored.
	 */
	public void addIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
		if (onIndexChangedListener != null)
			listeners.add(OnIndexChangedListener.class, onIndexChangedListener);
	}

	/**
	 * Both page-count checks read the description, not the pages list; with zero pages both are
	 * false and most lifecycle methods do nothing.
	 */
	public boolean hasMultiplePages() {
		return description.getPages().size() > 1;
	}

	public boolean hasSinglePage() {
		return description.getPages().size() == 1;
	}

	/**
	 * Scans each page's action-list elements for one whose hint equals the argument and returns
	 * that page's position; returns 0 when hint is null, pages is null or no hint matches.
	 */
	public int findPageIndex(String hint) {
		int pageIndex = 0;
		List<Page> pages = description.getPages();

		if (hint != null && pages != null) {
			boolean found = false;
			for (Page page : pages) {
				List<LayoutElementDescription> layoutElements = page.getLayoutElements();
				for (LayoutElementDescription layoutElementDescription : layoutElements) {
					if (layoutElementDescription instanceof ActionListElementDescription)
						if (((ActionListElementDescription) layoutElementDescription).getHint().equals(hint)) {
							pageIndex = pages.indexOf(page);
							found = true;
							break;
						}
				}
				if (found)
					break;
			}
		}

		return pageIndex;
	}

	/**
	 * Scheduled by hideCurrentViewThen as a fallback so a faded-out view reappears even if no load
	 * or scroll event arrives.
	 */
	private Runnable showCurrentViewRunnable = new Runnable() {

		@Override
		public void run() {
			showCurrentView();
		}
	};
	private View currentView = null;

	/**
	 * Rebuilds the element for display: picks the start page, resets views and pages, sets up
	 * pager or single page hidden, restores any pending saved state, adds arrows, and posts an
	 * anchor scroll.
	 */
	@Override
	public void onStartShow() {

		final Location2 location = getLayoutElementDescription().getLocation();

		currentIndex = getStartArticle();

		setBackgroundColor(description.getColor());

		currentView = null;
		// Also removes the arrow views from an earlier show; onShow recreates them below.
		removeAllViews();
		pages.clear();

		// A display mode of 0 forces pages to be not visible regardless of the cover flag.
		boolean hasCover = (getLayoutElementDescription().getDisplayMode() == 0) ? false : getLayoutElementDescription()
				.hasCover();
		for (final Page page : description.getPages()) {
			page.setVisible(hasCover);
		}

		if (hasMultiplePages()) {
			// Auto-loading stays off until onLoad turns it back on, so pages are not loaded while
			// the element is still being shown.
			pager.setAutoLoadEnabled(false);
			if (getLayoutElementDescription().getCurrentIndex() == -1) {
				pager.init(AVEDocument.NavigationModeType.NONE);
			}

			pages.addAll(description.getPages());

			pager.setOrientation(description.isSinglePage() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			pager.setInversedReading(description.isSpreadMode());
			pager.setScrollBarEnabled(description.isAnimated());

			pager.addPageListener((PagerEventListener) this);
			// Populates around page 0, jumps to currentIndex without animation, populates around
			// it, and hides the pager until content reports loaded.
			final Runnable pagerInitRunnable = new Runnable() {
				@Override
				public void run() {
					pager.setAdapter(pagerAdapter, false);
					pager.populatePages(0);
					pager.setCurrentScreen(currentIndex, false);
					pager.populatePages(currentIndex);
					pager.setVisibility(View.INVISIBLE);
				}
			};

			// The adapter and current screen are set by this runnable before the next line reads
			// the current layout pager.
			SafeHandler.getInstance().postAndWait(pagerInitRunnable);
			pager.getCurrentLayoutPager().setLayoutPagerLoadListener(this);
			pager.startAllPages();
			currentView = pager;
		} else if (hasSinglePage() && description.getPages().size() > 0) {
			// The single page's container joins the touch well first so it receives touches once
			// attached.
			touchEventWell.addTouchWell(singlePage.getLayoutContainer().getEventWellListener(), false);

			singlePage.setPage(description.getPages().get(0));
			singlePage.attach(PagerPreloadListener.LEFT);

			singlePage.setShowScrollBar(description.isAnimated());

			final Runnable r = new Runnable() {
				@Override
				public void run() {
					singlePage.setVisibility(View.INVISIBLE);
				}
			};

			SafeHandler.getInstance().postAndWait(r);

			currentView = singlePage;
		}

		// A pending saved state on the description is applied once, then cleared so the next show
		// starts fresh.
		if (description.getElementType() != null) {
			setCompletionListener(description.getElementType());
			description.setElementType(null);
		}

		// currentView stays null when the description has no pages, in which case nothing is added
		// and no arrows are built.
		if (currentView != null) {
			addView(currentView);
			if (description.isDoublePage())
				onShow();
		}

		if (description.isDoublePage()) {
			singlePage.setOnLayoutContainerScrollPermit(this);
		}

		// location type 1: anchor location
		if (location != null && location.getType() == 1 && getCurrentLayoutContainer() != null) {
			// Posted so the scroll happens after the views added above are in place.
			handler.post(new Runnable() {

				@Override
				public void run() {
					getCurrentLayoutContainer().scrollToAnchor(((AnchorLocation) location).getAnchorName());
				}
			});
		}
		setLoadContentState(Status.LoadState.Loaded);
	}

	/**
	 * Reveals the current view, then routes touches to the pager and to the current page's
	 * container, or to the single page, and resumes it.
	 */
	@Override
	public void onStartHide() {
		showCurrentView();
		if (hasMultiplePages()) {
			touchEventWell.addTouchWell(pager.getPagerLayoutEventWell(), false);
			pager.addPageListener((PagerEventListener) this);
			pager.activateCurrentPage();
			LayoutContainer layoutContainer = pager.findPager(currentIndex).getLayoutContainer();
			if (layoutContainer != null) {
				layoutContainer.addLayoutContainerListener(this);
				touchEventWell.addTouchWell(layoutContainer.getEventWellListener(), true);
			}

		} else if (hasSinglePage()) {
			touchEventWell.addTouchWell(singlePage.getLayoutContainer().getEventWellListener(), false);
			singlePage.resume();
		}
	}

	/**
	 * Clearing pageChangePending here lets navigation resume as soon as loading finishes instead
	 * of waiting for scrollUnlocker.
	 */
	@Override
	public void onLoad() {
		pageChangePending = false;
		if (hasMultiplePages()) {
			pager.setAutoLoadEnabled(true);
			pager.resumeCurrentPage();
			if (description.isDoublePage())
				updateArrowsVisibility(pager, pager.getCurrentScreen());

		} else if (hasSinglePage()) {
			singlePage.start();
		}
	}

	/**
	 * Stops all pager pages or pauses the single page; no index or listener state changes here.
	 */
	@Override
	public void onPause() {
		if (hasMultiplePages()) {
			pager.stopAllPages();
		} else if (hasSinglePage()) {
			singlePage.pause();
		}
	}

	/**
	 * Returns to the start page, unhooks touch wells and page listeners, drops every index
	 * listener, and resets the arrows to their unscaled sizes.
	 */
	@Override
	public void onStop() {
		currentIndex = getStartArticle();
		if (hasMultiplePages()) {
			pager.resumeAllPages();
			touchEventWell.removeTouchWell(pager.getPagerLayoutEventWell());
			pager.removePageListener(this);

			// Repopulates around the start page before onHide snaps to it, so the next show begins
			// there.
			pager.populatePages(currentIndex);
			pager.startAllPages();

			onHide();
		} else if (hasSinglePage()) {
			touchEventWell.removeTouchWell(singlePage.getLayoutContainer().getEventWellListener());
			singlePage.detach(PagerPreloadListener.LEFT);
		}

		// The listener array is taken before removal starts, so removing inside the loop removes
		// every registered listener.
		for (OnIndexChangedListener listener : listeners.getListeners(OnIndexChangedListener.class)) {
			listeners.remove(OnIndexChangedListener.class, listener);
		}

		// Arrow sizes exist only if onShow ran, which matches these null checks on the views.
		if (nextArrowView != null) {
			nextArrowView.getLayoutParams().width = (int) nextArrowSize.width;
			nextArrowView.getLayoutParams().height = (int) nextArrowSize.height;
		}
		if (previousArrowView != null) {
			previousArrowView.getLayoutParams().width = (int) previousArrowSize.width;
			previousArrowView.getLayoutParams().height = (int) previousArrowSize.height;
		}
	}

	/**
	 * Forgets the current page (-1) and detaches the touch wells set up in onStartHide.
	 */
	@Override
	public void onUnload() {
		currentIndex = -1;
		if (hasMultiplePages()) {
			touchEventWell.removeTouchWell(pager.getPagerLayoutEventWell());
			pager.resumeAllPages();
		} else if (hasSinglePage()) {
			touchEventWell.removeTouchWell(singlePage.getLayoutContainer().getEventWellListener());
			singlePage.stop();
		}
	}

	@Override
	public void updateLayout() {
		super.updateLayout();
		// Both branches use the full display size as parent bounds; the single page is skipped
		// while it is still waiting for its model.
		if (hasSinglePage()) {
			if (singlePage.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel)
				singlePage.getLayoutContainer().setParentBounds(
						new Constants.Rect(0d, 0d, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		} else if (hasMultiplePages()) {
			pager.setParentBounds(new Constants.Rect(0d, 0d, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		}
	}

	/**
	 * Jumps without animation to currentIndex; used by onStop after it resets the index.
	 */
	private void onHide() {
		pager.setCurrentScreen(currentIndex, false);
	}

	/**
	 * Type 0 clamps the stored page to the last index, so with 5 pages and page 7 it returns 4;
	 * type 1 looks up the page holding the anchor; anything else gives 0.
	 */
	protected int getStartArticle() {
		Location2 location = getLayoutElementDescription().getLocation();

		// location type 0: page position, 1: anchor
		if (location != null && location.getType() == 0) {
			return Math.min(description.getPages().size() - 1, ((PagePositionLocation) location).getNumPage());
		} else if (location != null && location.getType() == 1) {
			return findPageIndex(((AnchorLocation) location).getAnchorName());
		}
		return 0;
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return touchEventWell;
	}

	public Pager getPager() {
		return pager;
	}

	/**
	 * Returns the container of the pager's current page or of the single page, or null when the
	 * description, its pages or the pager's current page is missing.
	 */
	public SubLayoutContainer getCurrentLayoutContainer() {
		if (description != null && description.getPages() != null) {
			if (hasMultiplePages()) {
				if (pager.getCurrentLayoutPager() != null)
					return (SubLayoutContainer) pager.getCurrentLayoutPager().getLayoutContainer();
			} else if (hasSinglePage()) {
				return (SubLayoutContainer) singlePage.getLayoutContainer();
			}
		}
		return null;
	}

	/**
	 * Lists the current container first, then previous and next when they exist; returns an empty
	 * list if the pager has no current page, and null without a description or pages.
	 */
	public List<SubLayoutContainer> getLayoutContainers() {
		if (description != null && description.getPages() != null) {
			List<SubLayoutContainer> layoutContainers = new ArrayList<SubLayoutContainer>();
			if (hasMultiplePages()) {
				if (pager.getCurrentLayoutPager() != null) {
					layoutContainers.add((SubLayoutContainer) pager.getCurrentLayoutPager().getLayoutContainer());

					ILayoutPager previousLayoutPager = pager.getPreviousLayoutPager();
					ILayoutPager nextLayoutPager = pager.getNextLayoutPager();

					if (previousLayoutPager != null && previousLayoutPager.getLayoutContainer() != null)
						layoutContainers.add((SubLayoutContainer) previousLayoutPager.getLayoutContainer());

					if (nextLayoutPager != null && nextLayoutPager.getLayoutContainer() != null)
						layoutContainers.add((SubLayoutContainer) nextLayoutPager.getLayoutContainer());
				}
			} else if (hasSinglePage()) {
				layoutContainers.add((SubLayoutContainer) singlePage.getLayoutContainer());
			}
			return layoutContainers;
		}
		return null;
	}

	/**
	 * Posted 300 ms after a page change starts to let the next change through.
	 */
	Runnable scrollUnlocker = new Runnable() {

		@Override
		public void run() {
			pageChangePending = false;
		}
	};

	/**
	 * Accepts a change only with several pages, a different index, no pending change and an index
	 * inside pages; the view fades out, then currentIndex is set and the pager snaps there.
	 */
	@Override
	public void changeContentIndex(final int index) {
		super.changeContentIndex(index);
		// With currentIndex 2 and 4 pages, index 3 is accepted, a second request within 300 ms is
		// dropped, and index 4 is rejected as out of range.
		if (hasMultiplePages() && index != currentIndex && !pageChangePending && index >= 0 && index < pages.size()) {
			pageChangePending = true;
			postDelayed(scrollUnlocker, 300);
			hideCurrentViewThen(new Runnable() {

				@Override
				public void run() {
					currentIndex = index;
					pager.snapToScreen(currentIndex, false);

				}
			});
		}
	}

	/**
	 * Steps back one page; at index 0 the request is -1 and changeContentIndex ignores it.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		changeContentIndex(currentIndex - 1);
	}

	/**
	 * Steps forward one page; past the last page changeContentIndex ignores the request.
	 */
	@Override
	public void onExit() {
		super.onExit();
		changeContentIndex(currentIndex + 1);
	}

	@Override
	public int getContentIndex() {
		return currentIndex;
	}

	/**
	 * Moves scroll permit and touch well from the old page's container to the touched page's,
	 * updates arrows and notifies index listeners; nothing happens with one page or fewer.
	 */
	@Override
	public void onPageTouched(Pager pager, int pageIndex, ITouchEventWell touchEventWell) {
		if (pages.size() > 1) {
			// Remove previous Scroll permit
			if ((currentIndex != -1))
				if (this.pager.findPager(currentIndex) != null) {
					LayoutContainer layoutContainer = this.pager.findPager(currentIndex).getLayoutContainer();
					if (layoutContainer != null) {
						layoutContainer.setOnLayoutContainerScrollPermit(null);
						this.touchEventWell.removeTouchWell(layoutContainer.getEventWellListener());
					}
				}

			// The index must be updated before findPager below so the new page's container is
			// looked up.
			currentIndex = pageIndex;
			updateArrowsVisibility(pager, pageIndex);

			LayoutContainer layoutContainer = this.pager.findPager(currentIndex).getLayoutContainer();
			layoutContainer.addLayoutContainerListener(this);
			this.touchEventWell.addTouchWell(layoutContainer.getEventWellListener(), true);

			notifyIndexChanged(pageIndex);
			layoutContainer.setOnLayoutContainerScrollPermit(this);
		}
	}

	/**
	 * With 3 pages, index 1 shows both arrows; index 0 shows next in normal reading and previous
	 * when inversed; the last index shows previous normally and next when inversed.
	 */
	private void updateArrowsVisibility(Pager pager, int pageIndex) {
		if (description.isDoublePage()) {
			nextArrowShown = false;
			previousArrowShown = false;

			int size = pager.getPageCount();
			if ((pageIndex > 0 && pageIndex < (size - 1)))
				{
				showPreviousArrow();
				showNextArrow();
				}
			else if (pageIndex == 0 && !pager.isInversedReading())
				{
				showNextArrow();
				}
			else if (pageIndex == 0 && pager.isInversedReading())
				{
				showPreviousArrow();
				}
			else if (pager.isInversedReading())
				{
				showNextArrow();
				}
			else
				{
				showPreviousArrow();
				}
		}
	}

	/**
	 * Calls each registered index listener in turn with this element and the new index.
	 */
	protected void notifyIndexChanged(int index) {
		OnIndexChangedListener[] onIndexChangedListeners = listeners.getListeners(OnIndexChangedListener.class);
		for (OnIndexChangedListener onIndexChangedListener : onIndexChangedListeners) {
			onIndexChangedListener.onIndexChanged(this, index);
		}
	}

	boolean previousArrowShown = false;
	boolean nextArrowShown = false;
	/**
	 * Does nothing before onShow has built the fader.
	 */
	private void showNextArrow() {
		if (nextArrowFader != null)
			nextArrowFader.makeViewVisibleAfterAnimation();
	}

	/**
	 * Fades the next arrow out; the counterpart of showNextArrow.
	 */
	private void clearAnimationState() {
		if (nextArrowFader != null)
			nextArrowFader.makeViewInvisibleAfterAnimation();
	}

	private void showPreviousArrow() {
		if (previousArrowFader != null)
			previousArrowFader.makeViewVisibleAfterAnimation();
	}

	private void hidePreviousArrow() {
		if (previousArrowFader != null)
			previousArrowFader.makeViewInvisibleAfterAnimation();
	}

	/**
	 * Returns true unless double-page mode with several pages puts the current page in the middle,
	 * on the first page in inversed reading, or on the last page in normal reading; with 4 pages
	 * in normal reading, page 0 gives true and page 3 gives false.
	 */
	private boolean noPreviousPage() {
		if (description.isDoublePage() && hasMultiplePages())
			{
			int count = pager.getPageCount();
			int currentPage = pager.getCurrentPage();
			if (currentPage > 0 && currentPage < (count - 1))
				{
				return false;
				}
			else if (currentPage == 0 &&  pager.isInversedReading())
				{
				return false;
				}
			else if ((currentPage == (count - 1) && !pager.isInversedReading()))
				{
				return false;
				}
			}
		return true;
	}

	/**
	 * Mirror of noPreviousPage() for the next arrow: true on the last page in normal reading or the
	 * first page in inversed reading.
	 */
	private boolean noNextPage() {
		if (description.isDoublePage() && hasMultiplePages())
			{
			int count = pager.getPageCount();
			int currentPage = pager.getCurrentPage();
			if (currentPage > 0 && currentPage < (count - 1))
				{
				return false;
				}
			else if (currentPage == 0 &&  !pager.isInversedReading())
				{
				return false;
				}
			else if ((currentPage == (count - 1) && pager.isInversedReading()))
				{
				return false;
				}
			}
		return true;
	}

	/**
	 * On the current page, scrolls straight to the anchor; otherwise fades out, asks for the page
	 * change and scrolls the container that is current at that moment.
	 */
	public void goToAnchor(final Anchor anchor) {
		if (anchor != null) {
			final int pageIndex = anchor.getPageIndex();
			if (pageIndex == currentIndex) {
				LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
				if (currentLayoutContainer != null) {
					currentLayoutContainer.scrollToAnchor(anchor.getAnchorId());
				}
			} else {
				hideCurrentViewThen(new Runnable() {
					@Override
					public void run() {
						changeContentIndex(pageIndex);
						LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
						if (currentLayoutContainer != null) {
							currentLayoutContainer.scrollToAnchor(anchor.getAnchorId());
						}
					}
				});
			}
		}
	}

	/**
	 * In horizontal mode, shows the previous arrow when leftward scrolling is allowed, and hides
	 * it only when noPreviousPage confirms no page lies that way.
	 */
	@Override
	public void onLeftScrollPermit(boolean enabled) {
		if (enabled && !description.isSinglePage()) {
			showPreviousArrow();
		} else {
			if (noPreviousPage() && !description.isSinglePage())
				hidePreviousArrow();
		}
	}

	/**
	 * The vertical-mode counterpart of onLeftScrollPermit, acting only when isSinglePage is true.
	 */
	@Override
	public void onTopScrollPermit(boolean enabled) {
		if (enabled && description.isSinglePage()) {
			showPreviousArrow();
		} else {
			if (noPreviousPage() && description.isSinglePage())
				hidePreviousArrow();
		}
	}

	/**
	 * In horizontal mode, shows the next arrow when rightward scrolling is allowed, and hides it
	 * only when noNextPage confirms no page lies that way.
	 */
	@Override
	public void onRightScrollPermit(boolean enabled) {
		if (enabled && !description.isSinglePage()) {
			showNextArrow();
		} else {
			if (noNextPage() && !description.isSinglePage())
				clearAnimationState();
		}
	}

	/**
	 * The vertical-mode counterpart of onRightScrollPermit.
	 */
	@Override
	public void onBottomScrollPermit(boolean enabled) {
		if (enabled && description.isSinglePage()) {
			showNextArrow();
		} else {
			if (noNextPage() && description.isSinglePage())
				clearAnimationState();
		}
	}


	@Override
	public void layoutContainerScrolling(LayoutContainer layoutContainer, List<LayoutElement<?>> elements) {}

	/**
	 * A finished scroll counts as visible content, so a view faded out for a page change is shown
	 * again.
	 */
	@Override
	public void layoutContainerScrolled(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elements) {
		showCurrentView();
	}

	@Override
	public void layoutContainerScaling(LayoutContainer layoutContainer, List<LayoutElement<?>> elements) {
	}

	@Override
	public void layoutContainerScaled(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elements) {

	}

	/**
	 * If the current view is visible, fades it out over 200 ms, hides it and then runs the
	 * runnable; otherwise runs it at once. The fade listener is replaced on each call, and a 3 s
	 * fallback re-shows the view.
	 */
	public void hideCurrentViewThen(final Runnable runnable) {
		if ((currentView != null) && (currentView.getVisibility() == View.VISIBLE)) {
			fadeOutAnimation3.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					currentView.setVisibility(View.INVISIBLE);
					runnable.run();
				}
			});
			currentView.startAnimation(fadeOutAnimation3);

			// Posting scheduled runnable in case no data is received to show
			// the view again
			handler.removeCallbacks(showCurrentViewRunnable);
			// Removing first keeps only one fallback pending when several page changes happen in a
			// row.
			handler.postDelayed(showCurrentViewRunnable, 3000);

		} else {
			runnable.run();
		}
	}

	/**
	 * Acts only on an invisible view, so repeated calls from load, scroll and hide events fade it
	 * in just once.
	 */
	public void showCurrentView() {

		if ((currentView != null) && (currentView.getVisibility() == View.INVISIBLE)) {
			currentView.setVisibility(View.VISIBLE);
			currentView.startAnimation(fadeInAnimation3);
		}
	}

	/**
	 * Called when the pager's current page finishes loading; reveals the view hidden during setup
	 * or a page change.
	 */
	@Override
	public void onLoaded(Object view) {
		showCurrentView();
	}

	@Override
	protected synchronized void recordLoadTime() {
	}

	/**
	 * Scales each arrow from its intrinsic size by the parent scale, so a 40 by 40 arrow at scale
	 * 1.5 becomes 60 by 60, then passes the factor to the pager or single page.
	 */
	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);

		if ((nextArrowView != null) && (nextArrowSize != null)) {
			nextArrowView.getLayoutParams().height = (int) (nextArrowSize.height * getParentScale());
			nextArrowView.getLayoutParams().width = (int) (nextArrowSize.width * getParentScale());
		}
		if ((previousArrowView != null) && (previousArrowSize != null)) {
			previousArrowView.getLayoutParams().height = (int) (previousArrowSize.height * getParentScale());
			previousArrowView.getLayoutParams().width = (int) (previousArrowSize.width * getParentScale());
		}

		if (hasMultiplePages()) {
			pager.setFactorScale(factorScale);
		} else if (hasSinglePage()) {
			singlePage.setFactorScale(factorScale);
		}
	}

	/**
	 * Object listeners receive this element directly; any other listener goes to the base
	 * handling.
	 */
	@Override
	public void handleEvent(LayoutElementListener listener) {
		if (listener instanceof ObjectElementListener) {
			((ObjectElementListener) listener).onEvent(this);
		} else {
			super.handleEvent(listener);
		}
	}

	/**
	 * Restores a PageScrollState: requests its page, applies its scroll offsets truncated to whole
	 * pixels (12.7 becomes 12.0) to the current container, then hands each child its saved state
	 * by key.
	 */
	@Override
	public void setCompletionListener(LayoutModel completionListener) {
		PageScrollState scrollState = (PageScrollState) completionListener;
		changeContentIndex(scrollState.getPage());

		getCurrentLayoutContainer().setScrollX((float) (int) scrollState.getScrollState().x);
		getCurrentLayoutContainer().setScrollY((float) (int) scrollState.getScrollState().y);

		for (Map.Entry<String, LayoutModel> state : scrollState.getChildStates().entrySet()) {
			((LayoutElement<?>) getCurrentLayoutContainer().getChildrenCollection().get(state.getKey())).setCompletionListener(state.getValue());
		}
	}

	/**
	 * Captures the inverse of setCompletionListener: current index, the current container's origin
	 * and each child's state under its key.
	 */
	@Override
	public LayoutModel getCompletionListener() {
		PageScrollState res = new PageScrollState();
		res.setPage(getContentIndex());
		res.setScrollState(getCurrentLayoutContainer().getBounds().origin);

		for (Map.Entry<?, ?> state : getCurrentLayoutContainer().getChildrenCollection().entrySet()) {
			res.putChildState((String) state.getKey(), ((LayoutElement<?>) state.getValue()).getCompletionListener());
		}
		return res;
	}

	/**
	 * Registers the given element as a listener on this element's only container; with several
	 * pages it only logs a warning.
	 */
	public void bindSubLayout(SubLayoutElement subLayoutReader){
		if(hasSinglePage()){
			getCurrentLayoutContainer().addLayoutContainerListener(subLayoutReader);
		} else {
			Log.w("LESubLayout", "Trying to bind a sublayout on a multiple page one.");
		}
	}

	/**
	 * Applies the same display-sized parent bounds as updateLayout without calling the base layout
	 * update.
	 */
	public void updateLayoutBounds() {
		if (hasSinglePage()) {
			if (singlePage.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel)
				singlePage.getLayoutContainer().setParentBounds(
						new Constants.Rect(0d, 0d, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		} else if (hasMultiplePages()) {
			pager.setParentBounds(new Constants.Rect(0d, 0d, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		}
	}
}
