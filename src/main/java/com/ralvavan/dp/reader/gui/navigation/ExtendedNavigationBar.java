/*
 * Builds a horizontal reading-navigation bar of image buttons and turns their clicks into
 * callbacks on a single INavigationBarListener. The constructor picks one of two layouts from the
 * screen size. Each layout has a previous button on the left and a next button on the right.
 * Between them is a weighted center row holding begin, reflow, zoom-out, zoom-in and close. Next
 * and previous carry an enabled or disabled string tag: the state setters write it and onClick
 * reads it to choose a callback, while the reversed flag swaps the callbacks of the two side
 * buttons. Callers attach the listener with setNavigationBarListener and adjust button states
 * through the setters after construction.
 */
package com.ralvavan.dp.reader.gui.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import es.rba.historianationalgeographic.android.R;

@Deprecated
public class ExtendedNavigationBar extends RemoveableLinearLayout implements View.OnClickListener
{
    /** The next button. */
    private ImageView nextButton;

    /** The previous button. */
    private ImageView previousButton;

    /** The begin button. */
    private ImageView beginButton;

    /** The close button. */
    private ImageView closeButton;

    /** The zoom in button. */
    private ImageView zoomInButton;

    /** The zoom out button. */
    private ImageView zoomOutButton;

    /** The reflow button. */
    private ImageView reflowButton;

    /**
     * Tags are compared by reference in onClick, so a button counts as enabled only when its tag
     * is this very String object as stored by setNextButtonState or setPreviousButtonState; an
     * equal string set from elsewhere would read as disabled.
     */
    private static String TAG_ENABLED = "ButtonEnable";
    private static String TAG_DISABLED = "ButtonDisable";

    /**
     * Receiver of every notification; it stays null until setNavigationBarListener is called, and
     * until then each notify method does nothing.
     */
    private INavigationBarListener listener;

    /**
     * When true, next and previous swap callbacks: next fires onNavigationStarted and previous
     * fires onNavigationChanged, the reverse of the default mapping.
     */
    private boolean reversed;

    /**
     * Instantiates a new navigation bar.
     * 
     * @param context
     *            the context
     */
    public ExtendedNavigationBar(Context context)
    {
        // Defaults to the non-reversed mapping of next and previous.
        this(context, false);
    }

    /**
     * The layout is chosen once here from isTablet, and the state setters later call isTablet
     * again to pick image or background artwork, so both decisions must agree for the artwork to
     * land where the layout expects it.
     */
    public ExtendedNavigationBar(Context context, boolean reversed)
    {
        super(context);
        this.reversed = reversed;

        // Example: a 480 by 800 display fails the check because 480 is not above 550 and gets the
        // plain layout; an 800 by 1280 display gets the background layout.
        if (!isTablet())
        {
            buildPlainLayout();
        }
        else
        {
            buildBackgroundLayout();
        }

    }

    /**
     * Returns true when both screen dimensions exceed 550 pixels.
     */
    public boolean isTablet()
    {
        // Metrics are read fresh on every call; since both sides must exceed 550, rotation swaps
        // width and height without changing the result.
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity, otherwise this cast throws ClassCastException; the
        // constructor calls this method first, so a wrong context fails at construction.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.heightPixels > 550 && metrics.widthPixels > 550)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Plain variant for smaller screens: the whole bar carries the middle background, and the side
     * buttons show their state artwork as image content, matching the non-tablet branch of the
     * state setters.
     */
    public void buildPlainLayout()
    {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        nextButton = new ImageView(getContext());
        nextButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        nextButton.setScaleType(ScaleType.FIT_CENTER);
        // The ButtonUtils touch listener is attached only to the two side buttons; the center
        // buttons get the click listener alone.
        nextButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        nextButton.setOnClickListener(this);
        // Must come after nextButton is created, since the setter dereferences it; this marks the
        // button enabled and sets its initial artwork.
        setNextButtonState(true);

        previousButton = new ImageView(getContext());
        previousButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        previousButton.setScaleType(ScaleType.FIT_CENTER);
        previousButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        previousButton.setOnClickListener(this);
        setPreviousButtonState(true);


        // One LayoutParams instance is shared by all five center buttons, so changing its fields
        // later changes every one of them.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Two dp of padding on each side, converted to pixels for the current screen density.
        int vPadding = DensityUtils.dpToPx(2);
        int hPadding = DensityUtils.dpToPx(2);

        beginButton = new ImageView(getContext());
        beginButton.setLayoutParams(params);
        beginButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        beginButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        beginButton.setScaleType(ScaleType.FIT_CENTER);
        beginButton.setOnClickListener(this);

        closeButton = new ImageView(getContext());
        closeButton.setLayoutParams(params);
        closeButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        closeButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        closeButton.setScaleType(ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(this);

        zoomInButton = new ImageView(getContext());
        zoomInButton.setLayoutParams(params);
        zoomInButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        zoomInButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        zoomInButton.setScaleType(ScaleType.FIT_CENTER);
        zoomInButton.setOnClickListener(this);

        zoomOutButton = new ImageView(getContext());
        zoomOutButton.setLayoutParams(params);
        zoomOutButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        zoomOutButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        zoomOutButton.setScaleType(ScaleType.FIT_CENTER);
        zoomOutButton.setOnClickListener(this);


        reflowButton = new ImageView(getContext());
        reflowButton.setLayoutParams(params);
        reflowButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        reflowButton.setImageResource(R.drawable.afdpreader_reflow_button);
        reflowButton.setScaleType(ScaleType.FIT_CENTER);
        reflowButton.setOnClickListener(this);
        
        // Called only after reflowButton exists; the setter leaves the reflow button disabled and
        // GONE whatever argument it receives.
        setReflowButtonState(false);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(previousButton);

        LinearLayout centerContainer = new LinearLayout(getContext());
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Moves the center buttons 8 dp down from the top of the bar.
        centerParams.topMargin = DensityUtils.dpToPx(8);
        centerContainer.setLayoutParams(centerParams);
        centerContainer.setOrientation(HORIZONTAL);
        centerContainer.setGravity(Gravity.CENTER);
        centerContainer.addView(beginButton);
        centerContainer.addView(reflowButton);
        centerContainer.addView(zoomOutButton);
        centerContainer.addView(zoomInButton);
        centerContainer.addView(closeButton);

        LinearLayout centerRowcontainer = new LinearLayout(getContext());
        LayoutParams centerRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the center column take all width left over by the two wrap-content side
        // columns, which pushes the next button to the right edge.
        centerRowParams.weight = 1.0f;
        centerRowcontainer.setLayoutParams(centerRowParams);
        centerRowcontainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerRowcontainer.addView(centerContainer);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(nextButton);

        // The order of addView fixes the visual order, left to right: previous, center row, next.
        addView(leftLayout);
        addView(centerRowcontainer);
        addView(rightLayout);
    }

    /**
     * Background variant for larger screens: the bar itself gets no background, only the center
     * container does, and the side buttons carry their state artwork as view backgrounds with no
     * scale type set.
     */
    public void buildBackgroundLayout()
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        nextButton = new ImageView(getContext());
        nextButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        nextButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        nextButton.setOnClickListener(this);
        setNextButtonState(true);

        previousButton = new ImageView(getContext());
        previousButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        previousButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        previousButton.setOnClickListener(this);
        setPreviousButtonState(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int vPadding = DensityUtils.dpToPx(2);
        int hPadding = DensityUtils.dpToPx(2);

        beginButton = new ImageView(getContext());
        beginButton.setLayoutParams(params);
        beginButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        beginButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        beginButton.setScaleType(ScaleType.FIT_CENTER);
        beginButton.setOnClickListener(this);

        closeButton = new ImageView(getContext());
        closeButton.setLayoutParams(params);
        closeButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        closeButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        closeButton.setScaleType(ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(this);

        zoomInButton = new ImageView(getContext());
        zoomInButton.setLayoutParams(params);
        zoomInButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        zoomInButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        zoomInButton.setScaleType(ScaleType.FIT_CENTER);
        zoomInButton.setOnClickListener(this);

        zoomOutButton = new ImageView(getContext());
        zoomOutButton.setLayoutParams(params);
        zoomOutButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        zoomOutButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        zoomOutButton.setScaleType(ScaleType.FIT_CENTER);
        zoomOutButton.setOnClickListener(this);


        reflowButton = new ImageView(getContext());
        reflowButton.setLayoutParams(params);
        reflowButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        reflowButton.setImageResource(R.drawable.afdpreader_reflow_button);
        reflowButton.setScaleType(ScaleType.FIT_CENTER);
        reflowButton.setOnClickListener(this);
        
        setReflowButtonState(false);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(previousButton);

        LinearLayout centerContainer = new LinearLayout(getContext());
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerParams.topMargin = DensityUtils.dpToPx(8);
        centerContainer.setLayoutParams(centerParams);
        centerContainer.setOrientation(HORIZONTAL);
        centerContainer.setGravity(Gravity.CENTER);
        // Here the middle background covers only the center group, whereas the plain layout puts
        // it on the whole bar.
        centerContainer.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerContainer.addView(beginButton);
        centerContainer.addView(reflowButton);
        centerContainer.addView(zoomOutButton);
        centerContainer.addView(zoomInButton);
        centerContainer.addView(closeButton);

        LinearLayout centerRowcontainer = new LinearLayout(getContext());
        LayoutParams centerRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerRowParams.weight = 1.0f;
        centerRowcontainer.setLayoutParams(centerRowParams);
        centerRowcontainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerRowcontainer.addView(centerContainer);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(nextButton);

        addView(leftLayout);
        addView(centerRowcontainer);
        addView(rightLayout);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Clicks are dropped while the bar reports an animation in progress, so no callback fires
        // mid-animation.
        if (isBeingAnimated())
            return;

        // Dispatch compares view identity, so each branch matches only the exact instance created
        // by the build method.
        if (v == beginButton)
        {
            notifyNavigationEnded();
        }
        else if (v == nextButton)
        {
            // Example: with reversed false and the enabled tag set, a tap on next calls
            // notifyNavigationChanged; with reversed true it calls notifyNavigationStarted. With
            // the disabled tag it sends notifyNavigationStopped in both cases, the same callback
            // the close button sends.
            if (v.getTag() == TAG_ENABLED)
            {
                if(reversed)
                {
                    notifyNavigationStarted();
                }
                else
                {
                    notifyNavigationChanged();
                }
            }
            else
            {
                notifyNavigationStopped();
            }

        }
        else if (v == previousButton)
        {
            // Mirror of the next branch with the two callbacks swapped.
            if (v.getTag() == TAG_ENABLED)
            {
                if(reversed)
                {
                    notifyNavigationChanged();
                }
                else
                {
                    notifyNavigationStarted();
                }
            }
            else
            {
                notifyNavigationStopped();
            }
        }
        else if (v == zoomOutButton)
        {
            // The zoom buttons map to the page-turn callbacks, which receive no argument, unlike
            // the navigation callbacks that receive this bar.
            notifyPageTurnEnded();
        }
        else if (v == zoomInButton)
        {
            notifyPageTurnStarted();
        }
        else if (v == closeButton)
        {
            notifyNavigationStopped();
        }
        else if (v == reflowButton)
        {
            // Reached only when reflowButton delivers a click, and setReflowButtonState disables
            // and hides it during both build methods.
            notifyNavigationReset();
        }

    }

    /**
     * Stores the tag that onClick reads and swaps the artwork. The plain layout replaces the image
     * content and the background layout replaces the view background, matching how each build
     * method set the button up. A disabled next button stays clickable and reports a stop instead
     * of navigation.
     */
    public void setNextButtonState(boolean active)
    {
        if (active)
        {
            nextButton.setTag(TAG_ENABLED);
            if (!isTablet())
            {
                nextButton.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
            }
            else
            {
                nextButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
            }
        }
        else
        {
            nextButton.setTag(TAG_DISABLED);
            if (!isTablet())
            {
                nextButton.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
            }
            else
            {
                nextButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
            }
        }
    }

    /**
     * Same scheme as setNextButtonState, applied to the previous button with its own end-of-range
     * artwork.
     */
    public void setPreviousButtonState(boolean active)
    {
        if (active)
        {
            previousButton.setTag(TAG_ENABLED);
            if (!isTablet())
            {
                previousButton.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
            }
            else
            {
                previousButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
            }
        }
        else
        {
            previousButton.setTag(TAG_DISABLED);
            if (!isTablet())
            {
                previousButton.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
            }
            else
            {
                previousButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
            }
        }
    }

    /**
     * Disabling turns off clicks through setEnabled and shows a background drawable; enabling
     * clears the background to null through ViewUtils.
     */
    public void setZoomInEnabled(boolean enable)
    {
        if (enable)
        {
            zoomInButton.setEnabled(true);
            ViewUtils.setBackgroundCompat(zoomInButton, null);
        }
        else
        {
            zoomInButton.setEnabled(false);
            zoomInButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * Same scheme as setZoomInEnabled, applied to the zoom-out button.
     */
    public void setZoomOutEnabled(boolean enable)
    {
        if (enable)
        {
            zoomOutButton.setEnabled(true);
            ViewUtils.setBackgroundCompat(zoomOutButton, null);
        }
        else
        {
            zoomOutButton.setEnabled(false);
            zoomOutButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * Logs the requested state; the reflow button is always disabled and hidden.
     */
    public void setReflowButtonState(boolean enable)
    {
    	// The argument is only logged, and only when debug logging is on; it does not affect the
    	// button.
    	if(Debug.LOGENABLED)
    	Log.d("reflow btn", "enable: "+enable);
    	
        	// Disabled and GONE, so the button takes no space and the center row lays out four
        	// buttons.
        	reflowButton.setEnabled(false);
        	
        	reflowButton.setVisibility(View.GONE);

            reflowButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
    }

    /**
     * Replaces any earlier listener; passing null silences every notification.
     */
    public void setNavigationBarListener(INavigationBarListener listener)
    {
        this.listener = listener;
    }

    /**
     * Each notify method forwards only when a listener is set, so calling one before
     * setNavigationBarListener does nothing.
     */
    public void notifyNavigationEnded()
    {
        if (listener != null)
            listener.onNavigationEnded(this);
    }

    public void notifyNavigationStarted()
    {
        if (listener != null)
            listener.onNavigationStarted(this);
    }

    public void notifyNavigationChanged()
    {
        if (listener != null)
            listener.onNavigationChanged(this);
    }

    public void notifyNavigationStopped()
    {
        if (listener != null)
            listener.onNavigationStopped(this);
    }


    /**
     * Page-turn callbacks take no argument, unlike the navigation callbacks above.
     */
    public void notifyPageTurnStarted()
    {
        if (listener != null)
            listener.onPageTurnStarted();
    }


    public void notifyPageTurnEnded()
    {
        if (listener != null)
            listener.onPageTurnEnded();
    }

    /**
     * Private, so a reset is sent only from the reflow branch of onClick.
     */
    private void notifyNavigationReset()
    {
        if (listener != null)
        {
            listener.onNavigationReset();
        }
    }
}
