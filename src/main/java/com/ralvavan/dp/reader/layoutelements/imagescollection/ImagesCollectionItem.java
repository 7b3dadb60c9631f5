/*
 * Wraps a single LEImage as one pager page and drives its loading through a life cycle tracked in
 * componentState. bindDescription attaches a description, attach preloads the image (on a
 * PreloadTask or inline), resume and start trigger the image's show or hide callbacks, and detach
 * or stop release it. The contentReady flag gates those callbacks: while the image is still
 * loading, resume and start park their runnable in pendingStart or pendingStop, and
 * PreloadTask.onPrepared runs them once loading finishes. stop drops the LEImage entirely, and the
 * next bindDescription rebuilds it.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerPreloadListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

@SuppressLint("ViewConstructor")
public class ImagesCollectionItem extends FrameLayout implements ILayoutPager, AFIGenItem {

	private ComponentStateType componentState;
	private LEImage.LEImageMode imageMode;
	private LEImage imageView;
	private int captionOffset;
	private int pagerIndex;
	private boolean contentReady;
	/**
	 * Runnables deferred until the preload completes; stop and detach clear them so onPrepared
	 * finds nothing to run for a page that has left.
	 */
	private Runnable pendingStart, pendingStop;
	private PreloadTask preloadTask;
	private RectF startKenBurnsFrame;
	/**
	 * When false, attach loads the image synchronously on the calling thread instead of through
	 * PreloadTask.
	 */
	private boolean asyncPreload = true;
    private String prefixCacheName;
	private boolean shadowDisplay;

	@Override
	public void updateModel(Object model) {
		bindDescription((LayoutElementDescription) model);
	}
	
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			imageView.onStartShow();
		}
	};
	Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			imageView.onStartHide();
		}
	};

	public ImagesCollectionItem(Context context) {
		super(context);
		imageMode = LEImage.LEImageMode.PanZoom;
		componentState = ComponentStateType.WaitingModel;
		startKenBurnsFrame = null;
		asyncPreload = true;
	}

	public ImagesCollectionItem(Context context, LEImage.LEImageMode imageMode) {
		super(context);
		this.imageMode = imageMode;
		componentState = ComponentStateType.WaitingModel;
		startKenBurnsFrame = null;
		asyncPreload = true;
	}

	/**
	 * Builds a new full-size LEImage from the current imageMode, shadow flag and cache prefix, so
	 * those must be set before this call.
	 */
	public void createContent() {
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView = new LEImage(getContext(), imageMode);
		imageView.setIsShadowDisplay(shadowDisplay);
        imageView.setPrefixCacheName(prefixCacheName);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((FrameLayout) this).addView(imageView);
	}

	@Override
    public int getPagerIndex() {
		return pagerIndex;
	}

	@Override
    public void setPagerIndex(int pagerIndex) {
		this.pagerIndex = pagerIndex;
	}

	@Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener pagerInstantiateListener) {
	}

	@Override
    public void load() {
	}

	public void setStartKenburnsFrame(RectF frame) {
		startKenBurnsFrame = frame;
	}

	/**
	 * Needs imageView to exist, meaning createContent or bindDescription has run and stop has not
	 * run since.
	 */
	public void setBestQualityKept(boolean bestQualityKept) {
		imageView.setBestQualityKept(bestQualityKept);
	}

	/**
	 * Marks the page Loaded and shows the image now, or after the preload if it is still running.
	 */
	@Override
    public void resume() {
		componentState = ComponentStateType.Loaded;
		if (contentReady) {
			startRunnable.run();
		} else {
			pendingStart = startRunnable;
		}
	}

	@Override
    public void pause() {
		imageView.onPause();
	}

	public ITouchEventWell getPanZoomImageViewEventWell() {
		return imageView.getPanZoomImageViewEventWell();
	}

	public KenBurnsImageView getKenBurnsImageView() {
		return imageView.getKenBurnsImageView();
	}

	public LEImage getLEImage() {
		return imageView;
	}

	/**
	 * Runs the image's onStartHide, immediately if content is ready, otherwise once the preload
	 * finishes.
	 */
	@Override
    public void start() {
		if (contentReady) {
			stopRunnable.run();
		} else {
			pendingStop = stopRunnable;
		}
	}

	@Override
    public void unload() {
	}

	/**
	 * Tears the page down: the running preload is cancelled, deferred callbacks are dropped, and
	 * the LEImage is removed and unloaded. imageView becomes null, so methods that use it without
	 * a null check need bindDescription first, which recreates it.
	 */
	@Override
    public void stop() {
		if (preloadTask != null) {
			preloadTask.cancel();
		}
		preloadTask = null;
		pendingStart = null;
		pendingStop = null;
		contentReady = false;
		if (imageView != null) {
			removeView(imageView);
			imageView.onUnload();
			imageView = null;
		}
		componentState = ComponentStateType.Destroyed;
	}

	@Override
    public ComponentStateType getComponentStateType() {
		return componentState;
	}

	@Override
    public void onPagerScroll(Pager pager, int x, int y, int width, int height, int paddingLeft, int paddingTop, int paddingRight) {
	}

	/**
	 * Reloads only when the image has no description, holds a different description object (a
	 * reference comparison), or the page was destroyed; contentReady false then makes attach start
	 * a fresh preload. Binding the same description again to a live item sets contentReady true,
	 * so attach skips loading and only resets the view.
	 */
	public void bindDescription(LayoutElementDescription description) {
		if (imageView == null) {
			createContent();
		}

		if (imageView.getLayoutElementDescription() == null
				|| (imageView.getLayoutElementDescription() != null && imageView.getLayoutElementDescription() != description)
                || (componentState == ComponentStateType.Destroyed)){
			contentReady = false;

			imageView.setOffsetForCaption(captionOffset);
			imageView.setLayoutElementDescription(description);

			imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			contentReady = true;
		}
        componentState = ComponentStateType.ModelAdded;
    }

	public void setAsyncPreload(boolean s) {
		asyncPreload = s;
		if (imageView != null) {
			imageView.onBeforeLoad();
		}
	}

	/**
	 * If content is not ready and no task exists yet, the image loads asynchronously via
	 * PreloadTask, or inline when asyncPreload is false, with the Ken Burns start frame applied
	 * first. If content is ready, pan-zoom and the Ken Burns frame are reset so a revisited page
	 * starts from its initial view. A task already created is not started again.
	 */
	@Override
    public void attach(PagerPreloadListener preloadListener) {
		if (!contentReady) {
			if (preloadTask == null) {
				preloadTask = new PreloadTask(imageView);
				if (asyncPreload) {
					if (Looper.getMainLooper() == Looper.myLooper()) {
						preloadTask.execute();
					} else {
						// off the main thread, run the task synchronously
						// without handling the response
						preloadTask.run();
					}
				} else {
					if (startKenBurnsFrame != null) {
						imageView.getKenBurnsImageView().setRelativeContentRect(startKenBurnsFrame);
					}
					imageView.onLoad();
					imageView.setOnTouchListener(null);
					contentReady = true;
				}
            }
			
		} else {
			if (imageView.getPanZoomImageViewEventWell() != null) {
				imageView.getPanZoomImageViewEventWell().resetPanZoom();
			}
			if (startKenBurnsFrame != null) {
				imageView.getKenBurnsImageView().setRelativeContentRect(startKenBurnsFrame);
			}
        }
		componentState = ComponentStateType.Preloaded;
    }

	public void pauseMedia() {
		if (imageView != null) {
			imageView.onStop();
		}
	}

	/**
	 * Loads the LEImage held in _data; onPrepared then sets contentReady and replays the deferred
	 * show callback before the hide callback.
	 */
	class PreloadTask extends Task {

		public PreloadTask(LEImage content) {
			super(content);
		}

		@Override
        public Object doInBackground() {
			return prepareImage();
		}

		public Boolean prepareImage() {
			if (startKenBurnsFrame != null) {
				((LEImage) _data).getKenBurnsImageView().setRelativeContentRect(startKenBurnsFrame);
			}
			((LEImage) _data).onLoad();
			((LEImage) _data).setOnTouchListener(null);

			// The result is always null; onPrepared ignores its argument.
			return null;
		}

		@Override
        public void postExecute(Object dataProcessed) {
			onPrepared((Boolean) dataProcessed);
		}

		public void onPrepared(Boolean dataProcessed) {
			contentReady = true;
			if (pendingStart != null) {
				pendingStart.run();
			}
			if (pendingStop != null) {
				pendingStop.run();
			}
		}
	}

	/**
	 * Unlike stop, this unloads the image but keeps the LEImage view; it drops deferred callbacks
	 * and leaves contentReady unchanged.
	 */
	@Override
    public void detach(PagerPreloadListener preloadListener) {
		componentState = ComponentStateType.Unloaded;
		imageView.unload();
		pendingStart = null;
		pendingStop = null;
	}

	@Override
    public LayoutContainer getLayoutContainer() {
		return imageView.getLayoutContainerParent();
	}

	public void setOffsetForCaption(int offsetForCaption) {
		captionOffset = offsetForCaption;
	}

	@Override
    public Pager getPager() {
		return null;
	}

	@Override
    public void setFactorScale(double factorScale) {
		this.imageView.setFactorScale(factorScale);
	}

	public void setShadowDisplay(boolean shadowDisplay) {
		this.shadowDisplay = shadowDisplay;
	}

    public String getPrefixCacheName() {
        return prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }

	@Override
	public void setBounds(Constants.Rect frame) {
		imageView.updateLayout();
	}
}
