/*
 * Builds a horizontal bar with a previous-zone button on one side, a centered pair of begin and
 * close menu icons in a weighted middle, and a next-zone button on the other. Clicks on these
 * buttons become INavigationBarListener callbacks. The constructor picks the compact or wide
 * layout once, from the screen size in pixels; both layouts create the same four buttons and
 * differ in where the backgrounds go. onClick ignores taps while the bar is animating and maps the
 * zone buttons to next or previous according to the reversed flag.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import es.rba.historianationalgeographic.android.R;

/**
 * NavigationBarView (zone navigation style).
 */
public class NavigationBarView extends RemoveableLinearLayout implements View.OnClickListener {
  /**
   * Read only in onClick, to decide which zone button means next; it is fixed at construction.
   */
  private boolean reversed;

  private ImageView menuBeginButton;
  private ImageView menuCloseButton;
  private ImageView previousZoneButton;
  private ImageView nextZoneButton;

  /**
   * Holds a single listener: setting another replaces it, and null makes every click do nothing.
   */
  private INavigationBarListener barListener;

  public NavigationBarView(Context context, boolean reversed) {
    super(context);

    this.reversed = reversed;

    // The layout is chosen once here, and nothing in this class rebuilds it later.
    if (!isLargeScreen()) {
      this.buildCompactLayout();
    } else {
      this.buildWideLayout();
    }
  }

  public boolean isLargeScreen() {
    // Both dimensions must exceed 550 raw pixels, not dp. A 480x800 display has width 480, so it
    // gets the compact layout, while 1080x1920 passes both tests and gets the wide one. The
    // context must be an Activity or the cast throws.
    DisplayMetrics metrics = new DisplayMetrics();
    Activity activity = (Activity) this.getContext();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return (metrics.heightPixels > 550 && metrics.widthPixels > 550);
  }

  public void buildCompactLayout() {
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setGravity(Gravity.BOTTOM);
    // In the compact layout the background covers the whole bar, and the zone arrows are drawn as
    // images scaled to fit the bar height.
    this.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);


    this.nextZoneButton = new ImageView(this.getContext());
    this.nextZoneButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    nextZoneButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    nextZoneButton.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
    nextZoneButton.setOnClickListener(this);

    this.previousZoneButton = new ImageView(this.getContext());
    this.previousZoneButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    previousZoneButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    previousZoneButton.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
    previousZoneButton.setOnClickListener(this);

    // One LayoutParams instance is shared by both menu icons, so any change to it applies to both.
    LayoutParams menuIconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    int horizontalPadding;
    int verticalPadding;

    // Gives each menu icon 2 dp of padding on every side.
    verticalPadding = DensityUtils.dpToPx(2);
    horizontalPadding = DensityUtils.dpToPx(2);


    this.menuBeginButton = new ImageView(this.getContext());
    menuBeginButton.setLayoutParams(menuIconParams);
    menuBeginButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    menuBeginButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
    menuBeginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    menuBeginButton.setOnClickListener(this);

    this.menuCloseButton = new ImageView(this.getContext());
    menuCloseButton.setLayoutParams(menuIconParams);
    menuCloseButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    menuCloseButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
    menuCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    menuCloseButton.setOnClickListener(this);


    LinearLayout previousZoneContainer = new LinearLayout(this.getContext());
    // Each zone button sits in its own container with bottom gravity, so it lines up with the
    // bar's bottom edge.
    previousZoneContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    previousZoneContainer.setGravity(Gravity.BOTTOM);
    previousZoneContainer.addView(previousZoneButton);


    LinearLayout menuIconsContainer = new LinearLayout(this.getContext());
    menuIconsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    menuIconsContainer.setOrientation(LinearLayout.HORIZONTAL);
    menuIconsContainer.setGravity(Gravity.CENTER);
    menuIconsContainer.addView(menuBeginButton);
    menuIconsContainer.addView(menuCloseButton);


    // Weight 1 makes this middle container take all the width left after the two zone containers.
    // The previous button sits at the start, the next button at the end, and the icons are
    // centered between them.
    LinearLayout menuIconsContainerWeighted = new LinearLayout(this.getContext());
    LayoutParams middleContainerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    middleContainerParams.weight = 1;
    menuIconsContainerWeighted.setLayoutParams(middleContainerParams);

    menuIconsContainerWeighted.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    menuIconsContainerWeighted.addView(menuIconsContainer);


    LinearLayout nextZoneContainer = new LinearLayout(this.getContext());
    nextZoneContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    nextZoneContainer.setGravity(Gravity.BOTTOM);
    nextZoneContainer.addView(nextZoneButton);


    // Child order fixes the on-screen order: previous, menu icons, next.
    this.addView(previousZoneContainer);
    this.addView(menuIconsContainerWeighted);
    this.addView(nextZoneContainer);
  }


  /**
   * The wide layout leaves the bar itself without a background. The zone drawables are set as
   * button backgrounds, so the buttons size to them, and only the menu icon container gets the
   * middle background.
   */
  public void buildWideLayout() {
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setGravity(Gravity.BOTTOM);

    this.nextZoneButton = new ImageView(this.getContext());
    this.nextZoneButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    nextZoneButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
    nextZoneButton.setOnClickListener(this);

    this.previousZoneButton = new ImageView(this.getContext());
    this.previousZoneButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    previousZoneButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
    previousZoneButton.setOnClickListener(this);

    LayoutParams menuIconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    int horizontalPadding;
    int verticalPadding;
    verticalPadding = DensityUtils.dpToPx(2);
    horizontalPadding = DensityUtils.dpToPx(2);

    this.menuBeginButton = new ImageView(this.getContext());
    menuBeginButton.setLayoutParams(menuIconParams);
    menuBeginButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    menuBeginButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
    menuBeginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    menuBeginButton.setOnClickListener(this);

    this.menuCloseButton = new ImageView(this.getContext());
    menuCloseButton.setLayoutParams(menuIconParams);
    menuCloseButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    menuCloseButton.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
    menuCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    menuCloseButton.setOnClickListener(this);


    LinearLayout previousZoneContainer = new LinearLayout(this.getContext());
    previousZoneContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    previousZoneContainer.setGravity(Gravity.BOTTOM);
    previousZoneContainer.addView(previousZoneButton);


    LinearLayout menuIconsContainer = new LinearLayout(this.getContext());
    menuIconsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    menuIconsContainer.setOrientation(LinearLayout.HORIZONTAL);
    menuIconsContainer.setGravity(Gravity.CENTER);
    menuIconsContainer.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
    menuIconsContainer.addView(menuBeginButton);
    menuIconsContainer.addView(menuCloseButton);


    LinearLayout menuIconsContainerWeighted = new LinearLayout(this.getContext());
    LayoutParams middleContainerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    middleContainerParams.weight = 1;
    menuIconsContainerWeighted.setLayoutParams(middleContainerParams);

    menuIconsContainerWeighted.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    menuIconsContainerWeighted.addView(menuIconsContainer);


    LinearLayout nextZoneContainer = new LinearLayout(this.getContext());
    nextZoneContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    nextZoneContainer.setGravity(Gravity.BOTTOM);
    nextZoneContainer.addView(nextZoneButton);


    this.addView(previousZoneContainer);
    this.addView(menuIconsContainerWeighted);
    this.addView(nextZoneContainer);
  }


  @Override
  public void onClick(View view) {
    // Taps that arrive while isBeingAnimated() reports true are dropped entirely.
    if (this.isBeingAnimated()) {
      return;
    }

    if (view == menuBeginButton) {
      this.onBeginClicked();
    } else if (view == nextZoneButton) {
      if (this.reversed) {
        this.onNextClicked();
      } else {
        this.onPreviousClicked();
      }
    } else if (view == previousZoneButton) {
      if (this.reversed) {
        this.onPreviousClicked();
      } else {
        this.onNextClicked();
      }
    } else if (view == menuCloseButton) {
      this.onCloseClicked();
    }
  }


  public void setBarListener(INavigationBarListener listener) {
    this.barListener = listener;
  }

  /**
   * The begin button reaches the listener as onNavigationEnded. This and the other three forward
   * methods are public, so calling them directly skips the animation check in onClick.
   */
  public void onBeginClicked() {

    if (barListener != null) {
      barListener.onNavigationEnded(this);
    }
  }

  /**
   * Reports onNavigationStarted to the listener, if one is set.
   */
  public void onNextClicked() {

    if (barListener != null) {
      barListener.onNavigationStarted(this);
    }
  }

  /**
   * Reports onNavigationChanged to the listener, if one is set.
   */
  public void onPreviousClicked() {

    if (barListener != null) {
      barListener.onNavigationChanged(this);
    }
  }

  /**
   * The close button maps to onNavigationStopped.
   */
  public void onCloseClicked() {

    if (barListener != null) {
      barListener.onNavigationStopped(this);
    }
  }
}
