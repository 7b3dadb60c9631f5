/*
 * Builds a navigation bar for reading, with previous and next buttons at the sides and begin,
 * close and resume in the center, and forwards each click to one INavigationBarListener. The
 * constructor picks a plain or background-based layout from the screen size once. After that the
 * bar keeps no button state, so each button always maps to the same callback, except that the
 * reversed flag swaps next and previous. Callers register the listener with
 * setNavigationBarListener, and until then clicks reach no one.
 */
package com.ralvavan.dp.reader.gui.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import es.rba.historianationalgeographic.android.R;

/**
 * The Class NavigationBar.
 */

@Deprecated
public class NavigationBar extends RemoveableLinearLayout implements View.OnClickListener
{

    /** The next button. */
    private ImageView nextButton;

    /** The previous button. */
    private ImageView previousButton;

    /** The begin button. */
    private ImageView beginButton;

    /** The close button. */
    private ImageView closeButton;

    /** The resume button. */
    private ImageView resumeButton;

    /**
     * Null until setNavigationBarListener is called; every notify method checks it and does
     * nothing without a listener.
     */
    private INavigationBarListener listener;

    /**
     * Swaps the callbacks of next and previous: true makes next send onNavigationStarted and
     * previous send onNavigationChanged.
     */
    private boolean reversed;

    /**
     * Instantiates a new navigation bar.
     * 
     * @param context
     *            the context
     */
    public NavigationBar(Context context)
    {
        this(context, false);
    }

    /**
     * The layout is chosen here once; nothing rebuilds it if the display metrics change later.
     */
    public NavigationBar(Context context, boolean reversed)
    {
        super(context);
        this.reversed = reversed;

        // Example: 540 by 960 fails because 540 is not above 550, giving the plain layout; 720 by
        // 1280 gives the background layout.
        if (!isTablet())
        {
            buildPlainLayout();
        } else
        {
            buildBackgroundLayout();
        }
    }

    /**
     * Returns true when both screen dimensions exceed 550 pixels.
     */
    public boolean isTablet()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // Requires the context to be an Activity; any other Context makes this cast throw
        // ClassCastException during construction.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both sides must exceed 550 pixels, so the result does not depend on orientation.
        if (metrics.heightPixels > 550 && metrics.widthPixels > 550)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Plain variant: the whole bar carries the middle background and the side buttons show fixed
     * image content; this class has no enabled or disabled artwork for them.
     */
    public void buildPlainLayout()
    {

        setOrientation(HORIZONTAL);
        // Children are aligned to the bottom of the bar, whereas ExtendedNavigationBar centers
        // them.
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        nextButton = new ImageView(getContext());
        nextButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        nextButton.setScaleType(ScaleType.FIT_CENTER);
        nextButton.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
        nextButton.setOnClickListener(this);

        previousButton = new ImageView(getContext());
        previousButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        previousButton.setScaleType(ScaleType.FIT_CENTER);
        previousButton.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
        previousButton.setOnClickListener(this);

        // Shared by the three center buttons, so changing its fields later changes all three.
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

        resumeButton = new ImageView(getContext());
        resumeButton.setLayoutParams(params);
        resumeButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        resumeButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
        resumeButton.setScaleType(ScaleType.FIT_CENTER);
        resumeButton.setOnClickListener(this);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(previousButton);

        LinearLayout centerContainer = new LinearLayout(getContext());
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The 8 dp top margin drops the center group below the top edge of the bar.
        centerParams.topMargin = DensityUtils.dpToPx(8);
        centerContainer.setLayoutParams(centerParams);
        centerContainer.setOrientation(HORIZONTAL);
        centerContainer.setGravity(Gravity.CENTER);
        centerContainer.addView(beginButton);
        centerContainer.addView(closeButton);
        centerContainer.addView(resumeButton);
        
        LinearLayout centerRowcontainer = new LinearLayout(getContext());
        LayoutParams centerRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the center column all width not taken by the wrap-content side columns,
        // so previous and next sit at opposite edges.
        centerRowParams.weight = 1.0f;
        centerRowcontainer.setLayoutParams(centerRowParams);
        centerRowcontainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerRowcontainer.addView(centerContainer);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(nextButton);

        // The order of addView sets the left-to-right order: previous, center row, next.
        addView(leftLayout);
        addView(centerRowcontainer);
        addView(rightLayout);
    }

    /**
     * Background variant: only the center container gets the middle background, and the side
     * buttons use their artwork as view backgrounds with no scale type set.
     */
    public void buildBackgroundLayout()
    {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        nextButton = new ImageView(getContext());
        nextButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        nextButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
        nextButton.setOnClickListener(this);

        previousButton = new ImageView(getContext());
        previousButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        previousButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
        previousButton.setOnClickListener(this);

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

        resumeButton = new ImageView(getContext());
        resumeButton.setLayoutParams(params);
        resumeButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        resumeButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
        resumeButton.setScaleType(ScaleType.FIT_CENTER);
        resumeButton.setOnClickListener(this);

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
        centerContainer.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerContainer.addView(beginButton);
        centerContainer.addView(closeButton);
        centerContainer.addView(resumeButton);
        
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
        // Clicks are ignored while isBeingAnimated reports an animation in progress.
        if (isBeingAnimated())
            return;
        
        if (v == beginButton)
        {
            notifyNavigationEnded();
        } else if (v == nextButton)
        {
            // Example: with reversed false, next sends notifyNavigationChanged and previous sends
            // notifyNavigationStarted; reversed true swaps the two.
            if(reversed)
            {
                notifyNavigationStarted();
            }
            else
            {
                notifyNavigationChanged();
            }
        } else if (v == previousButton)
        {
            if(reversed)
            {
                notifyNavigationChanged();
            }
            else
            {
                notifyNavigationStarted();
            }
        } else if (v == resumeButton)
        {
            // Resume maps to cancellation, which is the only navigation callback here that passes
            // no bar reference.
            notifyNavigationCancelled();
        } else if (v == closeButton)
        {
            notifyNavigationStopped();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off all notifications.
     */
    public void setNavigationBarListener(INavigationBarListener listener)
    {
        this.listener = listener;
    }

    /**
     * The notify methods are public, so code outside the bar can fire the same callbacks a click
     * would.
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

    public void notifyNavigationCancelled()
    {
        if (listener != null)
            listener.onNavigationCancelled();
    }
}
