/*
 * Builds a horizontal reading navigation bar: previous and next arrows sit at the two ends, with a
 * centered group of begin, zoom out, zoom in and close icons between them, and taps on them become
 * INavigationBarListener callbacks. The constructor picks the compact or the wide layout using the
 * same screen-size test that setNextState and setPreviousState repeat, so the arrow drawables
 * match the layout as long as that test gives the same answer. Each arrow carries a String tag
 * that records whether it is enabled, and onClick reads that tag together with the reversed flag
 * to choose the callback. Every notify method does nothing until setBarListener has supplied a
 * listener.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import es.rba.historianationalgeographic.android.R;

public class ReadingNavigationBar extends RemoveableLinearLayout implements View.OnClickListener {

    /**
     * Tags stored on the arrow buttons. onClick compares them with ==, which works only because
     * setNextState and setPreviousState store these exact instances, so the fields must not be
     * reassigned or replaced by equal strings.
     */
    private static String enableTag = "ButtonEnable";
    private static String disableTag = "ButtonDisable";

    private ImageView nextButton;
    private ImageView previousButton;

    private ImageView beginButton;
    private ImageView closeButton;
    private ImageView zoomOutButton;
    private ImageView zoomInButton;

    /**
     * When true, a tap on an enabled nextButton notifies next and a tap on previousButton notifies
     * previous; when false the two are swapped (see onClick).
     */
    private boolean reversed;

    /**
     * Null until setBarListener runs, and each notify method checks for null before calling it.
     */
    private INavigationBarListener barListener;

    public ReadingNavigationBar(Context context, boolean reversed) {
        super(context);

        this.reversed = reversed;

        // Each builder assigns all six button fields, so the builder must run before any other
        // method touches the buttons.
        if (!isLargeScreen()) {
            buildCompactLayout();
        } else {
            buildWideLayout();
        }
    }

    /**
     * Reads the pixel size of the default display through the Activity's window manager, so the
     * constructor's context must be an Activity or the cast throws ClassCastException. Both sides
     * must exceed 550 px: 600 x 1024 counts as large and 540 x 960 does not. The test treats width
     * and height the same way, so rotating the device does not change the answer.
     */
    public boolean isLargeScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels > 550 && metrics.widthPixels > 550;
    }

    public void buildCompactLayout() {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // In the compact layout the middle background covers the whole bar; the wide layout puts
        // it only on the action group.
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        nextButton = new ImageView(getContext());
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        nextButton.setOnClickListener(this);
        // Must come after the ImageView is created, because setNextState dereferences nextButton;
        // it tags the button as enabled and sets the compact arrow image.
        setNextState(true);

        previousButton = new ImageView(getContext());
        previousButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        previousButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previousButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        previousButton.setOnClickListener(this);
        setPreviousState(true);

        // This one LayoutParams object is shared by all four action icons, so changing it later
        // changes all of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Each action icon gets 2 dp of padding on every side, converted to pixels for the current
        // density.
        int paddingTopAndBottom = DensityUtils.dpToPx(2);
        int paddingLeftAndRight = DensityUtils.dpToPx(2);

        beginButton = new ImageView(getContext());
        beginButton.setLayoutParams(layoutParams);
        beginButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        beginButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        beginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        beginButton.setOnClickListener(this);

        closeButton = new ImageView(getContext());
        closeButton.setLayoutParams(layoutParams);
        closeButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        closeButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(this);

        zoomInButton = new ImageView(getContext());
        zoomInButton.setLayoutParams(layoutParams);
        zoomInButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        zoomInButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        zoomInButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomInButton.setOnClickListener(this);

        zoomOutButton = new ImageView(getContext());
        zoomOutButton.setLayoutParams(layoutParams);
        zoomOutButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        zoomOutButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        zoomOutButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomOutButton.setOnClickListener(this);

        LinearLayout previousContainer = new LinearLayout(getContext());
        previousContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        previousContainer.setGravity(Gravity.BOTTOM);
        previousContainer.addView(previousButton);

        LinearLayout actionsContainer = new LinearLayout(getContext());
        actionsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        actionsContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionsContainer.setGravity(Gravity.CENTER);
        actionsContainer.addView(beginButton);
        actionsContainer.addView(zoomOutButton);
        actionsContainer.addView(zoomInButton);
        actionsContainer.addView(closeButton);

        LinearLayout barContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams barLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the middle container all the width left after the two wrap-content arrow
        // containers, which keeps the arrows at the edges and centers the actions between them.
        barLayout.weight = 1;
        barContainer.setLayoutParams(barLayout);
        barContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        barContainer.addView(actionsContainer);

        LinearLayout nextContainer = new LinearLayout(getContext());
        nextContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nextContainer.setGravity(Gravity.BOTTOM);
        nextContainer.addView(nextButton);

        // The order of the child views fixes their order on screen: previous on the left, the
        // actions in the middle and next on the right.
        addView(previousContainer);
        addView(barContainer);
        addView(nextContainer);
    }

    /**
     * Builds the same view tree as buildCompactLayout, with two differences: the arrows get no
     * scale type and take their drawables as backgrounds from setNextState and setPreviousState,
     * and the middle background sits on the action group instead of the whole bar.
     */
    public void buildWideLayout() {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        nextButton = new ImageView(getContext());
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nextButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        nextButton.setOnClickListener(this);
        setNextState(true);

        previousButton = new ImageView(getContext());
        previousButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        previousButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        previousButton.setOnClickListener(this);
        setPreviousState(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int paddingTopAndBottom = DensityUtils.dpToPx(2);
        int paddingLeftAndRight = DensityUtils.dpToPx(2);

        beginButton = new ImageView(getContext());
        beginButton.setLayoutParams(layoutParams);
        beginButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        beginButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        beginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        beginButton.setOnClickListener(this);

        closeButton = new ImageView(getContext());
        closeButton.setLayoutParams(layoutParams);
        closeButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        closeButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(this);

        zoomInButton = new ImageView(getContext());
        zoomInButton.setLayoutParams(layoutParams);
        zoomInButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        zoomInButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        zoomInButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomInButton.setOnClickListener(this);

        zoomOutButton = new ImageView(getContext());
        zoomOutButton.setLayoutParams(layoutParams);
        zoomOutButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        zoomOutButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        zoomOutButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomOutButton.setOnClickListener(this);

        LinearLayout previousContainer = new LinearLayout(getContext());
        previousContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        previousContainer.setGravity(Gravity.BOTTOM);
        previousContainer.addView(previousButton);

        LinearLayout actionsContainer = new LinearLayout(getContext());
        actionsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        actionsContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionsContainer.setGravity(Gravity.CENTER);
        actionsContainer.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        actionsContainer.addView(beginButton);
        actionsContainer.addView(zoomOutButton);
        actionsContainer.addView(zoomInButton);
        actionsContainer.addView(closeButton);

        LinearLayout barContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams barLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        barLayout.weight = 1;
        barContainer.setLayoutParams(barLayout);
        barContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        barContainer.addView(actionsContainer);

        LinearLayout nextContainer = new LinearLayout(getContext());
        nextContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nextContainer.setGravity(Gravity.BOTTOM);
        nextContainer.addView(nextButton);

        addView(previousContainer);
        addView(barContainer);
        addView(nextContainer);
    }

    @Override
    public void onClick(View v) {

        // Taps that arrive while the inherited isBeingAnimated reports true are dropped without
        // any callback.
        if (isBeingAnimated()) {
            return;
        }

        if (v == beginButton) {
            notifyBeginClicked();
        } else if (v == nextButton) {
            // Compares by reference against the enableTag instance. When the button is enabled,
            // reversed selects notifyNextClicked and otherwise notifyPreviousClicked; when it
            // carries disableTag, the tap is treated as a close request.
            if (v.getTag() == enableTag) {
                if (reversed) {
                    notifyNextClicked();
                } else {
                    notifyPreviousClicked();
                }
            } else {
                notifyCloseClicked();
            }
        } else if (v == previousButton) {
            // Mirrors the nextButton branch: with reversed false a tap here notifies next, with
            // reversed true it notifies previous, and a disabled button closes instead.
            if (v.getTag() == enableTag) {
                if (reversed) {
                    notifyPreviousClicked();
                } else {
                    notifyNextClicked();
                }
            } else {
                notifyCloseClicked();
            }
        } else if (v == zoomOutButton) {
            notifyZoomOutClicked();
        } else if (v == zoomInButton) {
            notifyZoomInClicked();
        } else if (v == closeButton) {
            notifyCloseClicked();
        }
    }

    /**
     * Never calls View.setEnabled, so a disabled arrow still receives taps and only its tag sends
     * them to close in onClick. The screen test runs again here: compact layouts swap the image
     * and wide layouts swap the background.
     */
    public void setNextState(final boolean enabled) {
        if (enabled) {
            nextButton.setTag(enableTag);

            if (!isLargeScreen()) {
                nextButton.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
            } else {
                nextButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
            }
        } else {
            nextButton.setTag(disableTag);

            if (!isLargeScreen()) {
                nextButton.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
            } else {
                nextButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
            }
        }
    }

    /**
     * Uses the same scheme as setNextState for the previous arrow: the tag steers onClick, and the
     * drawable switches between the normal image and the end image.
     */
    public void setPreviousState(final boolean enabled) {
        if (enabled) {
            previousButton.setTag(enableTag);

            if (!isLargeScreen()) {
                previousButton.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
            } else {
                previousButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
            }

        } else {
            previousButton.setTag(disableTag);

            if (!isLargeScreen()) {
                previousButton.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
            } else {
                previousButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
            }
        }
    }

    /**
     * Unlike the arrows, the zoom icons are disabled through View.setEnabled, so a disabled zoom
     * icon does not reach onClick. The disabled look comes from a background drawable, and
     * enabling passes null to ViewUtils.setBackgroundCompat.
     */
    public void setZoomInEnabled(final boolean enabled) {
        if (enabled) {
            zoomInButton.setEnabled(true);
            ViewUtils.setBackgroundCompat(zoomInButton, null);
        } else {
            zoomInButton.setEnabled(false);
            zoomInButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * Works the same way as setZoomInEnabled, for the zoom out icon.
     */
    public void setZoomOutEnabled(final boolean enabled) {
        if (enabled) {
            zoomOutButton.setEnabled(true);
            ViewUtils.setBackgroundCompat(zoomOutButton, null);
        } else {
            zoomOutButton.setEnabled(false);
            zoomOutButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the navigation bar listener
     */
    public void setBarListener(final INavigationBarListener listener) {
        barListener = listener;
    }

    /**
     * Notifies that the user clicked the "Begin" button.
     */
    public void notifyBeginClicked() {
        if (barListener != null) {
            // Begin maps to onNavigationReset, the only callback here that takes no source view.
            barListener.onNavigationReset();
        }
    }

    /**
     * Notifies the listener of a "Next" request.
     */
    public void notifyNextClicked() {
        if (barListener != null) {
            // Next maps to onNavigationStarted, with this bar passed as the source.
            barListener.onNavigationStarted(this);
        }
    }

    /**
     * Notifies the listener of a "Previous" request.
     */
    public void notifyPreviousClicked() {
        if (barListener != null) {
            // Previous maps to onNavigationChanged, with this bar passed as the source.
            barListener.onNavigationChanged(this);
        }
    }

    /**
     * Notifies the listener of a "Close" request.
     */
    public void notifyCloseClicked() {
        if (barListener != null) {
            // Reached from the close icon and also from taps on a disabled arrow, and maps to
            // onNavigationStopped.
            barListener.onNavigationStopped(this);
        }
    }

    /**
     * Notifies that the user clicked the "Zoom Out" button.
     */
    public void notifyZoomOutClicked() {
        if (barListener != null) {
            // Zoom out maps to onPageTurnStarted.
            barListener.onPageTurnStarted();
        }
    }

    /**
     * Notifies that the user clicked the "Zoom In" button.
     */
    public void notifyZoomInClicked() {
        if (barListener != null) {
            // Zoom in maps to onPageTurnEnded.
            barListener.onPageTurnEnded();
        }
    }
}
