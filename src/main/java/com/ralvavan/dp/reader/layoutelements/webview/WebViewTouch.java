/*
 * WebView that shares touches with the layers beneath it in the EventWellLayout and can drop quick
 * repeat taps. onTouchEvent first feeds a GestureDetector whose onDown records the gap between
 * presses. It then swallows a repeat tap, offers a press inside the parent's bounds to the layers
 * below, or passes the event to normal WebView handling. eventHandled and webViewTracking carry
 * the choice made on a press through the rest of that gesture.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.BuildConfig;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

@TargetApi(19)
public class WebViewTouch extends WebView implements GestureDetector.OnGestureListener {

	private EventWellLayout eventWellLayout;
	private boolean eventHandled;
	private boolean webViewTracking;
	private Constants.Point2 touchPoint;
	private int[] screenLocation;
	private LayoutElementEventWellListener<?> layoutElementListener;
	private boolean gestureEnabled;
	private GestureDetector mGestureDetector;

	// Variables to handle doubletap
	private boolean doubleTapEnabled;
	private long lastTapInterval;
	private long lastDownTime;
	private long previousDownTime;
	private long currentTime;

	public WebViewTouch(final Context context) {
		super(context);
    // Remote debugging of page contents is enabled only through this constructor, in debug builds
    // on KitKat and later.
    if (BuildConfig.includeDebugFeature && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(true);
		}
		init();
	}

	public WebViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebViewTouch(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * Common initialization for constructors
	 */
	protected void init() {
		screenLocation = new int[2];
		touchPoint = new Constants.Point2();
		gestureEnabled = true;
		eventHandled = false;
		eventWellLayout = EventWellLayout.getInstance(getContext());
		mGestureDetector = new GestureDetector(getContext(), this);
		doubleTapEnabled = true;
		// -1 means no press seen yet, so nothing counts as a repeat before the first press.
		lastTapInterval = -1;
	}

	public void setLayoutElementEventWellRef(final LayoutElementEventWellListener<?> layoutElementEventWellListener){
		this.layoutElementListener = layoutElementEventWellListener;
	}

	public void setGestureEnable(final boolean pGestureEnabled) {
		gestureEnabled = pGestureEnabled;
	}

	public boolean getGestureEnable() {
		return gestureEnabled;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		if (isTouchEnabled()) {
			boolean toReturn = false;
			mGestureDetector.onTouchEvent(pEvent);
			if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
				webViewTracking = false;
			}
			// With double tap off, events within 500 ms of the last accepted press are consumed,
			// and lastDownTime is put back so the gap is measured from that press: presses at 1000
			// and 1300 ms drop the second, and one at 1600 ms measures 600 and passes.
			if (!doubleTapEnabled && lastTapInterval > -1 && lastTapInterval <= 500){
				lastDownTime = previousDownTime;
				toReturn = true;
			}else{
				previousDownTime = lastDownTime;

				// Screen coordinates, to compare with the parent container's bounds.
				getLocationOnScreen(screenLocation);
				touchPoint.x = screenLocation[0] + pEvent.getX();
				touchPoint.y = screenLocation[1] + pEvent.getY();

				if (layoutElementListener != null) {
					if (layoutElementListener.getLayoutElement().getLayoutContainerParent() != null && layoutElementListener.getLayoutElement().getLayoutContainerParent().getBoundsWithoutPadding().contains(touchPoint)) {
						// On a press the layers below get first chance; if one takes it, the
						// gesture is swallowed until up or cancel, otherwise the WebView tracks
						// it.
						if (pEvent.getAction() == MotionEvent.ACTION_DOWN && layoutElementListener != null) {
							eventHandled = eventWellLayout.dispatchBelow(layoutElementListener, pEvent);
							webViewTracking = !eventHandled;
						}
						if (eventHandled) {
							if (pEvent.getAction() == MotionEvent.ACTION_CANCEL || pEvent.getAction() == MotionEvent.ACTION_UP) {
								eventHandled = false;
							}
						}else {
							toReturn = super.onTouchEvent(pEvent);
						}
					}else if (layoutElementListener.getLayoutElement().getLayoutContainerParent() == null || webViewTracking) {
						toReturn = super.onTouchEvent(pEvent);
					}
				}else {
					toReturn = super.onTouchEvent(pEvent);
				}
			}
			return toReturn;
		}
		return false;

	}

	private boolean isTouchEnabled() {
		// Touches are ignored while gestures are disabled or the owning element is not visible.
		if (gestureEnabled && (layoutElementListener == null || layoutElementListener.getLayoutElement().getVisibility() == View.VISIBLE)) {
			return true;
		}
		return false;
	}
	@Override
	public boolean onDown(final MotionEvent e) {
		// The detector calls this before the interval check in onTouchEvent, so lastTapInterval
		// already covers the current press.
		currentTime = System.currentTimeMillis();
		lastTapInterval = currentTime - lastDownTime;
		lastDownTime = currentTime;
		return true;
	}
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		return true;
	}
	@Override
	public void onLongPress(final MotionEvent e) {
	}
	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(final MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return true;
	}

	public void setDoubleTapEnable(final boolean enable){
		doubleTapEnabled = enable;
	}
}
