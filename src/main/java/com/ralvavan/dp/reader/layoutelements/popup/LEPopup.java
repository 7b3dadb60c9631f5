/*
 * Wraps one layout element in an ArrowPopup. The constructor sets the element's page from the
 * controller's document and picks a scale: screen density when an origin point is given, otherwise
 * the document scale. It then fits the element inside 95% of the display minus a 48 dp margin,
 * creates the element through the factory, and sizes the element and an event-well layout to that
 * rectangle. It adds both to the popup container, shows the element, and registers it with the
 * action controller. show refuses to open when nothing was added, and dismiss hides, unloads and
 * unregisters the element.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.LayoutActionUtils;
import com.ralvavan.dp.reader.layoutelements.EmptyLayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ui Management of a popup which contains a layout element.
 */
@SuppressLint("ViewConstructor")
public class LEPopup extends ArrowPopup {

    private LayoutElement<?> element;

    private EventWellLayout eventWellLayout;

    private AveActionController actionController;

    /**
     * Create a popup displaying a layout element.
     *
     * @param context            the Context.
     * @param elementDescription the description of the {@link LayoutElement} the popup will use.
     * @param origin             when not null, the screen density is used as scale.
     * @param actionController   the action controller to trigger actions
     */
    public LEPopup(Context context, LayoutElementDescription elementDescription, Point origin, AveActionController actionController) {
        super(new ContextWrapper(context), 500);

        this.actionController = actionController;

        // Set the page
        if (this.actionController.getDocument() != null)
            elementDescription.setPage(this.actionController.getDocument().getCurrentPage());

        // Hides the status bar for the popup's container.
        AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);

        // Use the screen density when an origin is given, otherwise the document scale
        double scale;
        if (origin != null) {
            scale = context.getResources().getDisplayMetrics().density;
        } else {
            scale = LayoutActionUtils.computeScale(context, this.actionController.getDocument());
        }

        Point displaySize = DeviceUtils.getDisplaySize(context);
        // For example, on a 1080×1920 display at density 3 the margin is 144 px, so the element
        // must fit in 1026−144 = 882 by 1824−144 = 1680 pixels.
        int margin = DensityUtils.dpToPx(48);

        Constants.Rect rect = LayoutElementRects.getFittedRect(elementDescription, new Point((int) (displaySize.x * 0.95f)
                - margin, (int) (displaySize.y * 0.95f) - margin), scale);

        // Creating LayoutElement.
        element = LayoutElementFactory.createLayoutElement(elementDescription, context);

        // Sets bounds
        element.setBounds(rect);

        // The event well is sized to the fitted rectangle, so it only receives touches over the
        // element.
        eventWellLayout = EventWellLayout.getInstance(getContext());
        // Builds EventWell
        eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams((int) rect.size.width, (int) rect.size.height));
        eventWellLayout.setPositionFromScreen(true);
        eventWellLayout.addEventWell(element.getEventWellListener());

        // Adds LE and Eventwell.
        if (element != null && !(element instanceof EmptyLayoutElement)) {

            // The event well is only attached when the element supplies a listener.
            if (element.getEventWellListener() != null)
                _containerLayout.addView(eventWellLayout);
            _containerLayout.addView(element);
            element.show();
        }

        registerElement();
    }

    @Override
    public void show(View anchor) {
        // A child count of zero means the element was empty.
        if (_containerLayout.getChildCount() > 0)
            super.show(anchor);
        else
            Toast.makeText(getContext(), "Can't show popup : Unknown content type.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void dismiss() {
        // Teardown runs after the window closes: first the element is detached from the
        // controller, then hidden and unloaded, and finally its listener is taken off the event
        // well.
        super.dismiss();
        unregisterElement();
        element.hide();
        element.unload();
        eventWellLayout.removeEventWell(element.getEventWellListener());
    }

    public void registerElement() {
        // The controller takes lists, so the single element is wrapped in a one-item list.
        List<LayoutElement<?>> pendingElements = new ArrayList<LayoutElement<?>>();
        pendingElements.add(element);
        actionController.addPendingElements(pendingElements);
        // Routes the element's actions to the same controller it was registered with.
        LayoutActionUtils.setActionListener(element, actionController);
    }

    public void unregisterElement() {
        List<LayoutElement<?>> pendingElements = new ArrayList<LayoutElement<?>>();
        pendingElements.add(element);
        actionController.removePendingElements(pendingElements);
    }
}
