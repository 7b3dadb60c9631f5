package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler2;

/**
 * Activity used to show a layoutElement in fullscreen.<br/><br/>
 *
 * The LED to show in fullscreen must be passed to this Activity via an Intent, with the key "leDescription" and a value
 * of type {@link com.ralvavan.dp.reader.model.LayoutElementDescription}.
 */
public class FullscreenLEActivity extends Activity {

	/**
	 * The layoutElement to create and display in fullscreen.
	 */
	private LayoutElement<?> layoutElement;
	/**
	 * The EventWellLayout for the fullscreen LayoutElement
	 */
	private EventWellLayout eventWellLayout;
	/**
	 * The description of the LayoutElement to display in fullscreen
	 */
	private LayoutElementDescription layoutElementDescription;
	
	/**
	 * Guards the single show() call, because the global layout listener fires on every layout
	 * pass, including the ones after a rotation.
	 */
	private boolean fullscreenStarted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The description arrives as a serializable extra under the key "leDescription".
		layoutElementDescription = (LayoutElementDescription)getIntent().getSerializableExtra("leDescription");
		setUpLayout();
		if (layoutElement == null) {
			return;
		}
		// The element starts invisible and fades in over 500 ms.
		layoutElement.setVisibility(View.INVISIBLE);
		layoutElement.animateVisibility(View.VISIBLE, 500L);
	}
	
	@Override
	public void onDestroy() {
		// The element is stopped before it is unloaded, and both happen before the Activity tears
		// down.
		if (layoutElement != null) {
			layoutElement.onStop();
			layoutElement.onUnload();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing zero for both animations suppresses the window transition on exit.
		overridePendingTransition(0, 0);

		// the fullscreen layout element being finished
		EventHandler2<FinishCallback, LayoutModel> handler = new EventHandler2<FinishCallback, LayoutModel>(FinishCallback.class) {
			@Override
			public void handle(FinishCallback listener, LayoutModel param) {
				listener.onFinished(param);
			}
		};

		// Notifies the FinishCallback listeners on the event bus; the completion is null when no
		// element was created.
		EventBus.getInstance().dispatch(handler, layoutElement == null ? null : layoutElement.getCompletionListener());
	}

	/**
	 * Set up the activity's layout.<br/><br/>
	 *
	 * The layout of the activity will consists only of a EventWellLayout containing the LayoutElement to show.
	 */
	private void setUpLayout() {
		eventWellLayout = new EventWellLayout(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A weight of 1 lets the layout take all remaining space in a LinearLayout parent.
		lParams.weight = 1;
		eventWellLayout.setLayoutParams(lParams);
		try {
			// If creation throws, the failure is logged and the activity is finished.
			layoutElement = LayoutElementFactory.createLayoutElement(layoutElementDescription, this);
		} catch (Exception e) {
			Log.d("FullscreenLEActivity", "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
			e.printStackTrace();
		}
		// Creation fails with an exception or with no element; either way the activity finishes.
		if (layoutElement == null) {
			finish();
			return;
		}
		layoutElement.setInFullscreen(true);
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutElement.setLayoutParams(params);
		layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The bounds rect is rewritten in place on every layout pass, so it follows the
				// measured position and size, e.g. left 0, top 0, width 1080, height 1920.
				Constants.Rect rect = layoutElement.getBounds();
				rect.origin.x = layoutElement.getLeft();
				rect.origin.y = layoutElement.getTop();
				rect.size.width = layoutElement.getWidth();
				rect.size.height = layoutElement.getHeight();
				if (!fullscreenStarted) {
					layoutElement.show();
					fullscreenStarted = true;
				}
			}
		});
		// The element's listener is registered with the well, which routes touches to it, and the
		// element is added as the well's child.
		eventWellLayout.addEventWell(layoutElement.getEventWellListener());
		eventWellLayout.addView(layoutElement);
		setContentView(eventWellLayout);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Match-parent params are reapplied and a layout is forced so the element fills the new
		// screen size. Android calls this only for configuration changes the activity declares it
		// handles.
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutElement.setLayoutParams(params);
		layoutElement.forceLayout();
	}

	/**
	 * Internal listener for the fullscreen LE.
	 */
	public static interface ElementListener {
		/**
		 * Called once the the layout element has been created, but its content isn't necessarily loaded yet.
		 *
		 * @param element the layout element created for the correct LED.
		 */
		public void onElement(LayoutElement<?> element);
	}

	/**
	 * Internal listener for the fullscreen LE.
	 */
	public static interface FinishCallback{
		/**
		 * Called when fullscreen ends.
		 *
		 * @param completion the completion data of the finishing layout element, or null if none was created.
		 */
		void onFinished(LayoutModel completion);
	}
}
