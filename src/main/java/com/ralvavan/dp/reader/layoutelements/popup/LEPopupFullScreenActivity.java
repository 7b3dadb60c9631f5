/*
 * Shows a single layout element full screen on a black background. onCreate reads the document,
 * the element description and a host action controller from ActivityExtraReference, builds its own
 * action controller, creates the element and lays it out in a frame together with an event well.
 * After each layout pass following creation or a configuration change, a one-shot listener sizes
 * the element to fit the container. Pause and resume are forwarded to the element and control the
 * EventBus registration and the fallback handler. Actions the local controller does not support
 * are returned to the caller as the activity result, and fallback actions are forwarded to the
 * host controller.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.LayoutActionUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement;
import com.ralvavan.events.EventBus;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.exception.AQReportableActivity;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying a single layout element in full screen.
 */
public class LEPopupFullScreenActivity extends AQReportableActivity implements AveActionController.ActionFallbackHandler,
        LayoutContainer.LayoutContainerListener, AnimationMultiple.AnimationMultipleListener {

    // Data
    private AVEDocument document;
    /**
     * Supplied as extras[1]; when it is null the activity finishes without building a layout.
     */
    private LayoutElementDescription elementDescription;
    public List<AveActionDescription> actions;

    // Views
    private LinearLayout container;
    private FrameLayout frame;
    private LayoutElement<?> element;
    private AveActionController actionController;
    /**
     * Receives actions passed to handleAction; taken from extras[2].
     */
    private AveActionController hostController;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so it runs once per registration;
            // onConfigurationChanged registers it again.
            container.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

            // Box elements and descriptions without a positive size skip fitting and fill the
            // whole container.
            if (elementDescription != null && !(elementDescription instanceof BoxLayoutElement)
                    && elementDescription.getBounds().size.width > 0.0 && elementDescription.getBounds().size.height > 0.0) {
                // Each scale makes one dimension of the description fill the container. For
                // example, a 1080×1920 container and 400×300 bounds with a size ratio of 1 give
                // scaleX 2.7 and scaleY 6.4.
                double scaleX = container.getWidth()
                        / (elementDescription.getBounds().size.width * elementDescription.getSizeRatio().width);
                double scaleY = container.getHeight()
                        / (elementDescription.getBounds().size.height * elementDescription.getSizeRatio().height);

                Constants.Rect scaledRectX = LayoutElementRects.getScaledRect(elementDescription, scaleX);
                Constants.Rect scaledRectY = LayoutElementRects.getScaledRect(elementDescription, scaleY);

                // The rectangle scaled for height replaces the width-fitted one only when it fits
                // the container in both dimensions; otherwise the width-fitted rectangle is kept.
                Constants.Rect rect = scaledRectX;
                if (scaledRectY.size.width <= container.getWidth() && scaledRectY.size.height <= container.getHeight())
                    rect.set(scaledRectY);

                element.setBounds(rect);
            } else {
                element.setBounds(new Constants.Rect(0.0, 0.0, container.getWidth(), container.getHeight()));
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the list exists before any base-class setup runs.
        actions = new ArrayList<AveActionDescription>();

        super.onCreate(savedInstanceState);

        Object[] extras = ActivityExtraReference.getInstance().getExtras(LEPopupFullScreenActivity.class);
        // Fewer than three extras finishes the activity, but onCreate keeps running with null
        // fields, and the null description then leads to the finish branch below.
        if (extras == null || extras.length < 3) {
            Log.e("LEPopupFSActivity",
                    "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
        } else {
            document = (AVEDocument) extras[0];
            elementDescription = (LayoutElementDescription) extras[1];
            hostController = (AveActionController) extras[2];
        }

        // Initialize the action controller
        actionController = new AveActionController(this, document);

        if (elementDescription != null) {
            if (actionController.getDocument() != null)
                elementDescription.setPage(actionController.getDocument().getCurrentPage());

            // Create the layout element
            element = LayoutElementFactory.createLayoutElement(elementDescription, this);

            List<LayoutElement<?>> pendingElements = new ArrayList<LayoutElement<?>>();
            pendingElements.add(element);
            actionController.addPendingElements(pendingElements);
            LayoutActionUtils.setActionListener(element, actionController);

            buildLayout();

            // The container has no size until the first layout pass, so sizing is deferred to
            // layoutListener.
            container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            element.show();
        } else {
            // Dismiss if element description is missing
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters in reverse order of onResume, and clears the fallback handler while the
        // activity is not in the foreground.
        EventBus.getInstance().unregister(LayoutContainer.LayoutContainerListener.class, this);
        // Mirrors onResume, where onAfterLoad runs after the element was paused here.
        element.onBeforeLoad();
        actionController.setFallbackHandler(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        EventBus.getInstance().register(LayoutContainer.LayoutContainerListener.class, this);
        super.onResume();
        element.onAfterLoad();
        actionController.setFallbackHandler(this);
    }

    /**
     * Forwards an action returned by a started activity to the action controller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 and the EXTRA_RESULT_AVEACTION key match the result format produced by
        // handleUnsupported.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Triggers the returned action on the element
            actionController.onActionTriggered(element, (AveActionDescription) data
                    .getSerializableExtra("EXTRA_RESULT_AVEACTION"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-runs the fitting once the new configuration has been laid out.
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (element != null) {
            element.hide();
            element.unload();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // No enter animation; the exit slides the screen from top to bottom.
        overridePendingTransition(R.anim.afdpreader_none,
                R.anim.afdpreader_slide_top_to_bottom);
    }

    /**
     * Creates the activity content.
     */
    private void buildLayout() {
        container = new LinearLayout(this);
        container.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);
        container.setBackgroundColor(Color.BLACK);

        frame = new FrameLayout(this);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Adds the event well handling user gestures
        addEventWellLayout();

        container.addView(frame);

        // Builds the LE LayoutParams
        element.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));

        // Added after the event well, so the element sits above it in the frame.
        frame.addView(element);

        setContentView(container);
    }

    /**
     * Create and attaches the {@link EventWellLayout} which handles user events.
     */
    public void addEventWellLayout() {
        // Without a listener from the element, no event well is created.
        if (element.getEventWellListener() != null) {
            EventWellLayout eventWellLayout = EventWellLayout.getInstance(this);
            eventWellLayout.setPositionFromScreen(true);
            eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            eventWellLayout.addEventWell(element.getEventWellListener());
            frame.addView(eventWellLayout);
        }
    }

    @Override
    public void onLoadStart(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // Any container that starts loading while this activity is registered gets its elements
        // wired to the local action controller.
        for (LayoutElement<? extends LayoutElementDescription> layoutElement : layoutElements)
            LayoutActionUtils.setActionListener(layoutElement, actionController);
    }

    @Override
    public void onLoadComplete(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    @Override
    public void onUnloadStart(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    @Override
    public void onUnloadComplete(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    @Override
    public void handleUnsupported(AveActionDescription action) {
        // Unsupported actions are sent back to the launching activity, which can trigger them, as
        // onActivityResult does here.
        Intent data = new Intent();

        // Sets the result
        data.putExtra("EXTRA_RESULT_AVEACTION", action);
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void handleAction(View source, AveActionDescription action) {
        hostController.onActionTriggered(source, action);
    }

    @Override
    public void onAnimationMultipleStarted(Object animationUID) {}

    @Override
    public void onAnimationMultipleChanged(Object animationUID, float[] values) {
        // values[0] is used as the black background's alpha on the 0..255 scale, truncated to int;
        // for example, 127.8 gives 127, about half-transparent.
        container.setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
        container.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object animationUID) {}

    @Override
    public void onAnimationMultipleStopped(Object animationUID) {}
}
