/*
 * Shows a slideshow of LEImageDescription pages in a PagerDiaporama with a dot indicator,
 * optionally advancing on a timer and opening a full-screen activity. The descriptions list is
 * shared with the adapter and refilled in onStartShow. contentIndex tracks the visible page and is
 * updated by onPageTouched, changeContentIndex and the auto-advance runnable. Show, hide and stop
 * callbacks repopulate the pager at contentIndex, restoring or resetting it from savedIndex. The
 * index is also persisted in LayoutElementIdStore, so a hidden element comes back on the same
 * page.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.SlideshowLayoutElement;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout element displays a collection of image which scroll. Images can be
 * displayed in full screen and can be defined to scroll automatically. Based on
 * PagerDiaporama
 */
public class ImagesCollectionLayoutElement extends LayoutElement<SlideshowLayoutElement> implements PagerDiaporama.OnFadeAnimationChangeIndex, PagerEventListener {

	private ImagesCollectionEventWellListener eventWellListener;
	private ArrayList<LEImageDescription> descriptions;
	private ImagesCollectionAdapter adapter;
	private PagerDiaporama pager;
	/**
	 * Height of the bottom controls strip, also passed to the adapter as the caption offset when
	 * captions and auto advance are both on.
	 */
	private int captionOffset = DensityUtils.pxToDp(30);
	private LinearLayout controlsContainer;
	private PageIndicator pageIndicator;
	private int contentIndex = 0;
	/**
	 * Index snapshot taken in onStartShow and onStop; onStartHide returns to it if the page
	 * changed meanwhile. It is -1 until the element is first shown.
	 */
	private int savedIndex = -1;

	/**
	 * Auto-advance stop flags evaluated in onPageTouched; onStop resets both.
	 */
	public boolean reachedEnd, reachedEndAgain;
	/**
	 * A changeContentIndex request made while the scroller was still moving; the next
	 * onPageTouched replays it.
	 */
	public boolean pendingScroll;
	public int pendingScrollIndex;
	/**
	 * True from the start of a changeContentIndex fade until onFadeEnd.
	 */
	private boolean transitionRunning = false;

	/**
	 * Advances one page, wrapping to 0 past the last. Fade transitions with a positive duration
	 * always fade; otherwise it slides, except the wrap back to 0, which fades. Example with 3
	 * images and contentIndex 2: it becomes 0 and fadeToPage(0, duration) runs. It does not
	 * reschedule itself; scheduleAutoAdvance does that on the next onPageTouched or setVisibility.
	 */
	private Runnable autoAdvanceRunnable = new Runnable() {
		@Override
		public void run() {
			long animationDuration = description.getDurationMillis();
			if (description.getTransitionType() == SlideshowLayoutElement.FADE
					&& animationDuration > 0) {
				contentIndex++;
				if (contentIndex >= descriptions.size()) {
					contentIndex = 0;
				}
				pager.fadeToPage(contentIndex, animationDuration);
			} else {
				contentIndex++;
				if (contentIndex >= descriptions.size()) {
					contentIndex = 0;
					pager.fadeToPage(contentIndex, animationDuration);
				} else {
					pager.goToPage(contentIndex, animationDuration);
				}
			}
		}
	};

	public ImagesCollectionLayoutElement(Context context) {
		super(context);

		descriptions = new ArrayList<LEImageDescription>();

		// VIEWS
		initViews();

		// EVENTWELL
		eventWellListener = new ImagesCollectionEventWellListener(this);
		// bind pager eventwell
		eventWellListener.setPagerEventWell(pager.getPagerLayoutEventWell());
	}

	protected void initViews() {
		// The adapter keeps a reference to descriptions, so that list is changed in place, never
		// reassigned.
		adapter = new ImagesCollectionAdapter(getContext(), descriptions, LEImage.LEImageMode.KenBurns, false);

		pager = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
		pager.setElasticMode(ElasticEventWell.ElasticMode.ELLASTICONCE);
		pager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pager.setOrientation(LinearLayout.HORIZONTAL);

		pager.setAdapter(adapter, false);

		controlsContainer = new LinearLayout(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, captionOffset);
		layoutParams.gravity = Gravity.BOTTOM;
		controlsContainer.setLayoutParams(layoutParams);
		controlsContainer.setBackgroundColor(Color.argb(150, 50, 50, 50));

		pageIndicator = new PageIndicator(getContext());
		pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		controlsContainer.addView(pageIndicator);

        addView(pager);
        addView(controlsContainer);
    }

	public Pager getPager() {
		return pager;
	}

	@Override
	public void refreshVisibility() {
		super.refreshVisibility();
		contentIndex = getDPChangeContentIndex();
	}

	/**
	 * A value stored under the element name wins, then one under the identifier, then the
	 * description's current page. Only the identifier key is written, in updateHiddenState.
	 */
	protected int getDPChangeContentIndex() {
		int currentPage = LayoutElementIdStore.getInstance().getLayoutElementInt(
				description.getIdentifier(), "change_content_index", description.getCurrentPage());
		return LayoutElementIdStore.getInstance().getLayoutElementInt(
				description.getName(), "change_content_index",
				currentPage);
	}

	@Override
	protected boolean updateHiddenState() {
		super.updateHiddenState();
		boolean hidden = super.updateHiddenState();
		if (hidden) {
			LayoutElementIdStore.getInstance().putLayoutElementValue(
					description.getIdentifier(),
					"change_content_index",
					Integer.valueOf(contentIndex));
		}
		return hidden;
	}

	@Override
	public void onStartShow() {
		savedIndex = contentIndex;

		setBackgroundColor(description.getColor());

		// With lazyLoad on, every item loads synchronously in getView whenever the element has a
		// transition.
		adapter.setLazyLoad(description.hasTransition());

		if (description.isAutoAdvance()) {
			controlsContainer.setVisibility(View.VISIBLE);
		} else {
			controlsContainer.setVisibility(View.GONE);
		}
		if (description.hasImageCaptions() && description.isAutoAdvance()) {
			adapter.setCaptionOffset(captionOffset);
		} else {
			adapter.setCaptionOffset(-1);
		}

		// Refilled in place so the adapter, which holds this list, sees the new images.
		descriptions.clear();
		descriptions.addAll(description.getImages());

		pageIndicator.setDotCount(descriptions.size());

		pager.setAdapter(adapter, false);
		pager.populatePages(contentIndex);
		pager.startAllPages();

		initialize();
	}

	@Override
	public void onStartHide() {
		// Restores the page shown when the element appeared if navigation moved away; the pager
		// then activates that page.
		if (savedIndex != contentIndex) {
			contentIndex = savedIndex;
			pager.resumeAllPages();
			pager.populatePages(contentIndex);
			pager.startAllPages();
			initialize();
		}
		pager.activateCurrentPage();
	}

	@Override
	public void onLoad() {
		pager.resumeCurrentPage();
		// Runs the page-change logic for the initial page before registering the listener, so the
		// indicator, scroll actions and auto-advance start without a touch.
		onPageTouched(pager, contentIndex, null);
		pager.addPageListener(this);
	}

	@Override
	public void onPause() {
		// Force a stop of all diaporama pages
		pager.stopAllPages();

		cancelAutoAdvance();
	}

	@Override
	public void onStop() {
		// isIndexKept keeps the last page for the next showing; otherwise both indexes go back to
		// page 0.
		if (description.isIndexKept()) {
			savedIndex = contentIndex;
		} else {
			contentIndex = 0;
			savedIndex = 0;
		}
		pager.removePageListener(this);
		pager.resumeAllPages();
		pager.populatePages(contentIndex);
		pager.startAllPages();
		initialize();
		reachedEnd = false;
		reachedEndAgain = false;
	}

	@Override
	public void onUnload() {
        cancelAutoAdvance();

        if (eventWellListener != null) {
            eventWellListener.setPagerEventWell(null);
            eventWellListener.setLayoutElement(null);
        }
        eventWellListener = null;

		// Stops every item still in the pager so each one releases its LEImage.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v instanceof ImagesCollectionItem) {
				((ImagesCollectionItem) v).stop();
			}
		}

        pager.removePageListener(this);
        removeAllViews();
	}

	private void initialize() {
		pager.setCurrentScreen(contentIndex, false);
	}

	/**
	 * Posted to the handler. A request is taken only when no fade is running or
	 * pager.updateScrollBar() returns false, and only for an in-range index different from
	 * contentIndex. If the scroller has finished, it fades to the page over 500 ms and registers
	 * for onFadeEnd; otherwise the index is stored and replayed by onPageTouched.
	 */
	@Override
	public void changeContentIndex(final int pageIndex) {
		super.changeContentIndex(pageIndex);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!transitionRunning || !pager.updateScrollBar()) {
					if (pageIndex != contentIndex && pageIndex >= 0
							&& pageIndex < descriptions.size()) {
						if (pager.getScroller().isFinished()) {
							pager.getScroller().abortAnimation();
							contentIndex = pageIndex;
							transitionRunning = true;
							pager.setFadeAnimationChangeIndexListener(ImagesCollectionLayoutElement.this);
							pager.fadeToPage(contentIndex, 500L);
						} else {
							pendingScrollIndex = pageIndex;
							pendingScroll = true;
						}
					}
				}
			}
		});
	}

	@Override
	public int getContentIndex() {
		return contentIndex;
	}

	/**
	 * Steps back one page; at page 0 the request for -1 is dropped by changeContentIndex's range
	 * check.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		changeContentIndex(contentIndex - 1);
	}

	/**
	 * Steps forward one page; past the last image the request is dropped, with no wrap.
	 */
	@Override
	public void onExit() {
		super.onExit();
		changeContentIndex(contentIndex + 1);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

	@Override
	public void launchFullscreen() {
		openFullScreen();
	}

	/**
	 * Works only when isLooping() is true. Listeners are told, the reader is notified, and the
	 * full-screen activity is started for a result with the description and current index.
	 * getContext() must be an Activity, since it is cast without a check.
	 */
	public void openFullScreen() {

		if (description.isLooping()) {

			// Notify the listeners that this element opens in full screen
			EventBus.getInstance().dispatch(new EventHandler1<ImagesCollectionListener>(ImagesCollectionListener.class) {
				@Override
				public void handle(ImagesCollectionListener listener) {
					listener.onElementChanged(ImagesCollectionLayoutElement.this);
				}
			});

			Intent intent = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
			intent.putExtra("ExtraDescription", description);
			intent.putExtra("ExtraDiaporamaIndex", contentIndex);

			// Report the full screen opening to the reader
			if (getContext() instanceof AVEReaderContext) {
				ReaderEvents.dispatchForElement((AVEReaderContext) getContext(), 1051, getLayoutElementDescription(), new Object[0]);
			}

			((Activity) getContext()).startActivityForResult(intent, 4900);
			((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
		} else {
			Log.d("LEImageCollection", "FullScreen isn't allowed.");
		}
	}

	/**
	 * Called for each page change and once from onLoad. It updates contentIndex and the indicator,
	 * then runs the new page's Scroll actions before replaying any pending index request.
	 */
	@Override
	public void onPageTouched(Pager pager, int pageIndex, ITouchEventWell touchEvent) {
		this.contentIndex = pageIndex;
		pageIndicator.setActiveDot(pageIndex);

		if (getCurrentLEImageDescription() != null) {
			List<AveActionDescription> descriptionList = getCurrentLEImageDescription().getActionsByType(AveActionDescription.EventType.Scroll);
			for (AveActionDescription actionDescription : descriptionList) {
				performAction(actionDescription);
			}
		}

		if (pendingScroll) {
			pendingScroll = false;
			changeContentIndex(pendingScrollIndex);
		}

		// Example with getCurrentPage() 0, starting on page 0: the first touch schedules and sets
		// reachedEnd; on returning to page 0, reachedEndAgain blocks scheduling unless
		// isTouchable().
		if (reachedEnd && pageIndex == getLayoutElementDescription().getCurrentPage()) {
			reachedEndAgain = true;
		}
		if (getVisibility() == View.VISIBLE
				&& (getLayoutElementDescription().isTouchable() || !reachedEnd || !reachedEndAgain)) {
			scheduleAutoAdvance();
		}
		// reachedEnd is set after the scheduling check, so the first arrival on the current page
		// still schedules the next advance.
		if (pageIndex == getLayoutElementDescription().getCurrentPage()) {
			reachedEnd = true;
		}
	}

	public LEImageDescription getCurrentLEImageDescription() {
		if (contentIndex < 0 || contentIndex >= descriptions.size()) {
			return null;
		}
		return descriptions.get(contentIndex);
	}

	/**
	 * Schedules only when the description has a transition. When the configured gap is too short,
	 * the delay is raised to keep 250 ms beyond the animation. Example: duration 1000 and delay
	 * 500 gives 500 - 250 = 250 < 1000, so delay becomes 1250; delay 2000 gives 1750, so 2000 is
	 * kept. Any queued advance is removed first, so at most one is pending.
	 */
	public void scheduleAutoAdvance() {
		if (description.hasTransition()) {
			long animationDuration = description.getDurationMillis();
			long delay = description.getDelayMillis();

			// leave some margin so that the transition animation can complete
			if (animationDuration > 0 && description.getDelayMillis() - 250 < animationDuration)
				delay = animationDuration + 250;

			handler.removeCallbacks(autoAdvanceRunnable);
			handler.postDelayed(autoAdvanceRunnable, delay);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			scheduleAutoAdvance();
		}
	}

	public void cancelAutoAdvance() {
		handler.removeCallbacks(autoAdvanceRunnable);
	}

	@Override
	public void onFadeStart() {
	}

	/**
	 * Ends the transition started by changeContentIndex, letting the next request through.
	 */
	@Override
	public void onFadeEnd() {
		pager.setFadeAnimationChangeIndexListener(null);
		transitionRunning = false;
	}

	@Override
	protected synchronized void recordLoadTime() {
	}

}
