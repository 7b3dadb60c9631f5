/*
 * Shows a gallery section as a horizontally scrolling image strip with a group strip under it, a
 * navigation bar above, and a bottom bar holding an author spinner and a seek bar. The data and
 * the current selection live in the GalleryController singleton, which onCreate creates from the
 * intent when none exists. The image and group strips pass scrolls to each other, and the seek bar
 * and the image selection keep each other in step through lastProgress. Double-tapping an image,
 * or the bar's fullscreen and detail actions, runs a zoom animation that opens the fullscreen or
 * detail screen for a result. When that screen returns, onActivityResult and onResume restore the
 * view and resync the selection.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.gallery.GalleryConfig;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.animation.ViewBoundsAnimation;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.SeekBarView;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Registers itself as the listener for the author spinner, the seek bar, the navigation bar, the
 * image items and the image strip's selection changes, so those callbacks all land in this class.
 */
public class GalleryActivity extends AQReportableActivity implements
		OnItemSelectedListener, OnSeekBarChangeListener,
		GalleryNavigationBarListener, GalleryItemListener,
		OnItemSelectedChangeListener {

	/**
	 * Section model, taken from the controller when one exists and otherwise from the intent's
	 * ExtraGallery extra; galleryInfo is its config.
	 */
	private GallerySection galleryData;
	private GalleryConfig galleryInfo;

	// Main view components
	private LinearLayout contentLayout;
	/**
	 * Top-level FrameLayout: contentLayout fills it, and the zoom transition image is laid over it
	 * during a transition.
	 */
	private FrameLayout rootLayout;
	/**
	 * Stacks groupContainer, which holds the image strip, and the group strip in one FrameLayout;
	 * its height is the display height minus 40dp and 60dp.
	 */
	private FrameLayout galleryContainer;
	private LinearLayout groupContainer;
	private LinearLayout spinnerLayout;
	private RelativeLayout bottomBar;
	private GalleryNavigationBar mainView;

	// Gallery
	private GalleryAbsSpinner imageGallery;
	private ImageGalleryAdapter imageAdapter;
	private GalleryAbsSpinner groupGallery;
	/**
	 * Fed with the controller's group keys; it is refreshed after each author change.
	 */
	private AFGenAdapter<String> groupAdapter;

	// + Seekbar
	private SeekBarView seekBar;

	private Spinner titleSpinner;

	/**
	 * Static, so every instance shares these values; loadDisplaySize refreshes them in the setup
	 * methods and on configuration change.
	 */
	private static int displayWidth, displayHeight;

	// When change authors, this indicate the last selection author index.
	private int lastImagePosition;

	// Seekbar progress
	private int lastProgress;

	/**
	 * Path from the intent's ExtraCurrentImage extra; its index in the controller becomes the
	 * selected index.
	 */
	private String currentImagePath;
	private int currentImageIndex;

	// Transition
	private ImageView transitionImage;

	// Simultaneous access.
	private boolean animating;
	/**
	 * Set by onActivityResult after the fullscreen or detail screen returns, so that the next
	 * onResume resyncs the selection; it is public and static, so all instances share it.
	 */
	public static boolean resumedFromActivity;

	// Mode
	private boolean detailMode = false;

	/**
	 * Order matters here. The controller must exist before updateCurrentImage and the setup
	 * methods read it. setupImageGallery must run before setupGroupGallery, because the latter
	 * adds to galleryContainer and links scrolling with imageGallery.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent();

		// An existing controller takes priority over the intent; when the controller is created
		// here, the first author in its list is selected before anything reads the images.
		if (GalleryController.getInstance() != null) {
			galleryData = GalleryController.getInstance().getDataSource();
		} else if (myIntent != null && myIntent.getExtras() != null) {
			galleryData = (GallerySection) myIntent.getSerializableExtra("ExtraGallery");

			GalleryController.getOrCreateInstance(this, galleryData).selectAuthor(
					GalleryController.getOrCreateInstance(this, galleryData).getAuthors()[0]);
		}

		// Applies the intent's ExtraCurrentImage to the controller's selected index, which both
		// strips then start from.
		updateCurrentImage();

		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		galleryInfo = galleryData.getConfig();

		mainView = new GalleryNavigationBar(this, galleryData, 0);
		mainView.setListener(this);

		// Gallery
		setupImageGallery();
		setupGroupGallery();

		// Children stack from top to bottom: the navigation bar, the gallery area, then the bottom
		// bar that setupBottomBar adds.
		contentLayout.addView(mainView);
		contentLayout.addView(galleryContainer);

		// Bottom bar
		setupBottomBar();
		// The config's getColumns value is the fallback background colour; a background file that
		// exists replaces it.
		contentLayout.setBackgroundColor(galleryInfo.getColumns());
		if (galleryInfo.getBackground() != null) {
			try {
				File file = new File(galleryInfo.getBackground());
				if (file.exists()) {
					// The stream is closed in finally even if decoding throws; an IOException is
					// only printed, and the colour background stays.
					FileInputStream fis = new FileInputStream(file);
					try {
						BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(fis));
						if (backgroundDrawable != null) {
							ViewUtils.setBackgroundCompat(contentLayout, backgroundDrawable);
						}
					} finally {
						fis.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		rootLayout.addView(contentLayout);

		// Set main view
		setContentView(rootLayout);
		// Called once the views are built; onActivityResult calls unfreeze before finishing when
		// the controller reports dragging.
		GalleryController.getInstance().freeze();
	}

	// Reteive display size to auto resize gallery
	private void loadDisplaySize() {
		// Both values go into static fields, so later layout maths in any instance reads the
		// latest measurement.
		Point displaySize = DeviceUtils.getDisplaySize(this);
		displayHeight = displaySize.y;
		displayWidth = displaySize.x;
	}

	private void setupImageGallery() {
		// The config's getMargin value becomes the window background colour, which shows wherever
		// the content does not cover.
		ColorDrawable colorDrawable = new ColorDrawable(galleryData.getConfig().getMargin());
		getWindow().setBackgroundDrawable(colorDrawable);

		loadDisplaySize();

		galleryContainer = new FrameLayout(this);
		// Height is the display height minus 40dp and the 60dp bottom bar. For example, a 1920px
		// display at density 3 gives 1920 - (120 + 180) = 1620px.
		galleryContainer.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, displayHeight - (DensityUtils.dpToPx(40) +
				DensityUtils.dpToPx(60))));

		groupContainer = new LinearLayout(this);
		groupContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		groupContainer.setGravity(Gravity.TOP);
		((FrameLayout.LayoutParams) groupContainer.getLayoutParams()).setMargins(0, DensityUtils.dpToPx(7), 0, 0);

		imageGallery = new GalleryAbsSpinner(this);
		// Height is the gallery area plus twice ImageGalleryItem.shadowSize, minus the config's
		// getWidth value (the group strip height), minus 7. With a 1620px area, a shadow of 10 and
		// a width of 200, that is 1620 + 20 - 200 - 7 = 1433px.
		imageGallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight - (DensityUtils.dpToPx(40) +
				DensityUtils.dpToPx(60)) + ImageGalleryItem.shadowSize * 2 - galleryData.getConfig().getWidth() - 7));
		imageGallery.setSpacing(100);
		imageGallery.setGravity(Gravity.BOTTOM);
		imageGallery.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);

		imageAdapter = new ImageGalleryAdapter(this, galleryData.getImages(), ImageGalleryItem.class);
		imageAdapter.setItemListener(this);
		imageGallery.setAdapter(imageAdapter);
		// This CENTER_VERTICAL replaces the BOTTOM gravity set above.
		imageGallery.setGravity(Gravity.CENTER_VERTICAL);
		imageGallery.setCenterItemSelected(false);
		imageGallery.setFadingEdgeLength(0);
		imageGallery.setVelocityDecelerationCoeficiant(0.7F);
		imageGallery.setDoubleTapListenerEnable(false);
		imageGallery.addItemSelectedListener(this);
		// Starts on the controller's selected index, so a reopened gallery or an ExtraCurrentImage
		// keeps the current image.
		int lastSelectedImage =  GalleryController.getInstance().getSelectedIndex();
		imageGallery.setSelection(lastSelectedImage);

		groupContainer.addView(imageGallery);
		galleryContainer.addView(groupContainer);

	}

	private void setupGroupGallery() {
		loadDisplaySize();

		groupGallery = new GalleryAbsSpinner(this);
		groupGallery.setAnimationClass(GalleryItemGroupAnimation.class);
		// The strip is getWidth pixels tall, and its top margin pushes it to the bottom of the
		// gallery area: with a 1620px area and a width of 200, it starts at y = 1420.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, galleryData.getConfig().getWidth());
		params.setMargins(0, displayHeight - (DensityUtils.dpToPx(40) + DensityUtils.dpToPx(60))
				- galleryData.getConfig().getWidth(), 0, 0);
		params.gravity = Gravity.NO_GRAVITY;
		groupGallery.setLayoutParams(params);
		groupGallery.setSpacing(0);
		groupGallery.setAutoScrollActivate(false);
		groupGallery.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);

		groupAdapter = new AFGenAdapter<String>(this, GalleryController.getInstance().getGroupKeys(), GroupGalleryItem.class);
		groupGallery.setAdapter(groupAdapter);
		groupGallery.setGravity(Gravity.CENTER_VERTICAL);
		groupGallery.setCenterItemSelected(false);
		groupGallery.setFadingEdgeLength(0);

		// Scrolls are passed both ways, so dragging either strip moves the other.
		imageGallery.addViewToDispatchScroll(groupGallery);
		groupGallery.addViewToDispatchScroll(imageGallery);
		groupGallery.setVelocityDecelerationCoeficiant(0.7F);
		groupGallery.setDoubleTapListenerEnable(false);

		galleryContainer.addView(groupGallery);

		// Aligns the group strip with the group that holds the selected image, using the
		// controller's scroll offset inside that group.
		int lastSelectedImage = GalleryController.getInstance().getSelectedIndex();
		int currentGroup = GalleryController.getInstance().groupIndexOf(lastSelectedImage);
		int offset = GalleryController.getInstance().computeScrollOffset(currentGroup, lastSelectedImage);
		groupGallery.setSelection(currentGroup, offset, true);
	}

	private void setupBottomBar() {
		// Spinner
		titleSpinner = new Spinner(this);
		// The spinner lists the controller's authors; picking one goes to onItemSelected.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.afdpreaderengine_gallery_spinner_button,
				GalleryController.getInstance().getAuthors());
		adapter.setDropDownViewResource(R.layout.afdpreaderengine_gallery_spinner_item);

		Drawable drawable = getResources().getDrawable(R.drawable.afdpreaderengine_gallery_spinner);
		ViewUtils.setBackgroundCompat(titleSpinner, drawable);

		titleSpinner.setAdapter(adapter);
		titleSpinner.setOnItemSelectedListener(this);

		// A custom seek bar is built only when all three files exist, at the paths from getHeader,
		// getTextColor and getSeparator; otherwise the default SeekBarView is used. Both get a
		// size of the config's getColor value in dp.
		File headerFile = new File(galleryData.getConfig().getHeader());
		File separatorFile = new File(galleryData.getConfig().getTextColor());
		File fillFile = new File(galleryData.getConfig().getSeparator());

		if (fillFile.exists() && separatorFile.exists() && headerFile.exists()) {
			seekBar = new SeekBarView(this, galleryData.getConfig().getHeader(), galleryData.getConfig().getTextColor(), null, galleryData.getConfig().getSeparator());
			seekBar.setSeekBarSize(DensityUtils.dpToPx(galleryData.getConfig().getColor()), 0);
		} else {
			seekBar = new SeekBarView(this);
			seekBar.setSeekBarSize(DensityUtils.dpToPx(galleryData.getConfig().getColor()), 0);
		}

		seekBar.setSeekBarChangeListener(this);

		spinnerLayout = new LinearLayout(this);
		spinnerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		spinnerLayout.setGravity(Gravity.CENTER);
		spinnerLayout.addView(titleSpinner);

		bottomBar = new RelativeLayout(this);
		// This 60dp height is the same 60dp subtracted from the display height for the gallery
		// area.
		bottomBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(60)));
		bottomBar.addView(spinnerLayout);
		bottomBar.addView(seekBar);

		contentLayout.addView(bottomBar);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns true and updates currentImagePath, currentImageIndex and the controller's selected
	 * index when the intent carries an ExtraCurrentImage that is not the stored one. Returns false
	 * when the extra is absent.
	 */
	private boolean updateCurrentImage() {
		Intent myIntent = getIntent();
		boolean isChanging = false;
		if (myIntent.getStringExtra("ExtraCurrentImage") != null && currentImagePath != myIntent.getStringExtra("ExtraCurrentImage")) {
			currentImagePath = myIntent.getStringExtra("ExtraCurrentImage");
			currentImageIndex = GalleryController.getInstance().indexOfGroup(currentImagePath);
			GalleryController.getInstance().setSelectedIndex(currentImageIndex);
			isChanging = true;
		}
		return isChanging;
	}

	@Override
	public void onResume() {
		super.onResume();

		// After returning from fullscreen or detail, the intent is read again and both strips move
		// to the controller's selected index. The flag is then cleared, so later resumes take the
		// else branch. A group index of -1 leaves the group strip where it is.
		if (resumedFromActivity) {
			updateCurrentImage();
			// Update selected item
			int lastSelectedImage = GalleryController.getInstance().getSelectedIndex();
			imageGallery.setSelection(lastSelectedImage);
			int currentGroup = GalleryController.getInstance().groupIndexOf(lastSelectedImage);
			if (currentGroup != -1) {
				int offset = GalleryController.getInstance().computeScrollOffset(currentGroup, lastSelectedImage);
				groupGallery.setSelection(currentGroup, offset, false);
			}

			resumedFromActivity = false;
		} else {
			// Otherwise only the group strip is realigned, passing true where the return path
			// passes false.
			int lastSelectedImage = GalleryController.getInstance().getSelectedIndex();
			int currentGroup = GalleryController.getInstance().groupIndexOf(lastSelectedImage);
			if (currentGroup != -1) {
				int offset = GalleryController.getInstance().computeScrollOffset(currentGroup, lastSelectedImage);
				groupGallery.setSelection(currentGroup, offset, true);
			}
		}
	}

	/**
	 * Author spinner callback. lastImagePosition starts at 0, so a selection at position 0 is
	 * ignored until another author has been picked. Any other change fades the root in over 500ms,
	 * makes the controller select that author, refreshes both adapters and resets both strips to
	 * their first item.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (lastImagePosition != position) {
			Animation animation = new AlphaAnimation(0, 1);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(500);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(animation);
			rootLayout.setAnimation(set);

			GalleryController.getInstance().selectAuthor((String) parent.getItemAtPosition(position));

			// Short pause before refreshing the adapters
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			imageAdapter.notifyDataSetChanged();
			groupAdapter.notifyDataSetChanged();
			// Both strips go back to index 0, so no position from the previous author's list is
			// kept.
			groupGallery.setSelection(0);
			imageGallery.setSelection(0);

			lastImagePosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Replaces the exit animation with a fade-out, applied after super.finish as
	 * overridePendingTransition requires.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * Only user drags scroll the strips: the change since lastProgress is scaled to the scrollable
	 * width. For example, going from 20 to 30 with a total width of 3000 and a display width of
	 * 1000 scrolls both strips by -(10 * 2000) / 100 = -200px; moving back gives +200px.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Scroll positive/negative
			int direction = progress - lastProgress;
			// Get the inverse percent of seek bar and how much image across it.
			int targetIndex = (int) (progress / (float) 100 * GalleryController.getInstance().getDataSource().getImages().size());
			// Limit current target index
			int currentIndex = (targetIndex < 0) ? 0 : targetIndex;
			if (currentIndex > (GalleryController.getInstance().getDataSource().getImages().size() - 1)) {
				currentIndex = GalleryController.getInstance().getDataSource().getImages().size() - 1;
			}

			// Make scroll gallery
			imageGallery.scrollByPixel(-(direction * (GalleryController.getInstance().getTotalWidth() - displayWidth)) / 100);
			groupGallery.scrollByPixel(-(direction * (GalleryController.getInstance().getTotalWidth() - displayWidth)) / 100);

			// Replace last position by current position
			lastProgress = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Maps the selected image to seek bar progress, aiming two items ahead (one near the end) and
	 * clamping to 0..100. With 10 images, position 3 gives 5 * 100 / 10 = 50, and position 9 gives
	 * a target of 10, so 100. It also stores the position as the controller's selected index, and
	 * is skipped while a zoom transition runs.
	 */
	@Override
	public void onItemSelectedChange(int position) {
		if (!animating) {
			int targetPosition;
			if ((position + 2) > GalleryController.getInstance().getDataSource().getImages().size()) {
				targetPosition = position + 1;
			} else {
				targetPosition = position + 2;
			}

			int progress = targetPosition * 100 / GalleryController.getInstance().getDataSource().getImages().size();

			if (progress < 0)
				progress = 0;
			if (progress > 100)
				progress = 100;
			
			seekBar.setSeekBarProgress(progress);
			// Keeping lastProgress in step stops the next user drag from scrolling by the jump
			// that this programmatic update caused.
			lastProgress = progress;
			GalleryController.getInstance().setSelectedIndex(position);
		}
	}

	/** Activity listener to end animation **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when fullscreen or detail (request code 1) returns, before onResume. If the
		// controller is not dragging, the overlay and animations are removed, and
		// resumedFromActivity makes onResume resync. Otherwise the controller is unfrozen and this
		// screen finishes too.
		super.onActivityResult(requestCode, resultCode, data);
		if (!GalleryController.getInstance().isDragging()) {
			// Resume content to main view
			animating = false;
			rootLayout.removeView(transitionImage);
			rootLayout.clearAnimation();
			contentLayout.clearAnimation();
			resumedFromActivity = true;
		} else {
			GalleryController.getInstance().unfreeze();
			finish();
		}
	}

	/**
	 * Lays a copy of the bitmap over the root at the from rect and animates its bounds to the to
	 * rect over 700ms; when that starts, the content fades out over 500ms. At the end it opens
	 * fullscreen or detail, chosen by detailMode, with the selected index for request 1. The
	 * overlay stays (fillAfter) until onActivityResult removes it.
	 */
	public void startZoomAnimation(Bitmap bitmap, Rect from, Rect to) {
		transitionImage = new ImageView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(from.width(), from.height());
		params.setMargins(from.left, from.top, 0, 0);
		params.gravity = Gravity.NO_GRAVITY;
		transitionImage.setLayoutParams(params);
		transitionImage.setImageBitmap(bitmap);

		rootLayout.addView(transitionImage);

		ViewBoundsAnimation animation = new ViewBoundsAnimation(from, to);
		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Animation endAnimation = new AlphaAnimation(1, 0);
				endAnimation.setInterpolator(new AccelerateInterpolator());
				endAnimation.setDuration(500);
				endAnimation.setFillAfter(true);
				contentLayout.setAnimation(endAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!detailMode) {
					Intent intent = new Intent(GalleryActivity.this, LEImageListFullScreenActivity.class);
					intent.putExtra("ExtraGalleryPosition", GalleryController.getInstance().getSelectedIndex());
					startActivityForResult(intent, 1);
					overridePendingTransition(android.R.anim.fade_in, 0);
				} else {
					Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
					intent.putExtra("ExtraDiaporamaIndex", GalleryController.getInstance().getSelectedIndex());
					startActivityForResult(intent, 1);
					overridePendingTransition(android.R.anim.fade_in, 0);
				}
			}
		});
		
		transitionImage.setAnimation(animation);
	}

	/**
	 * animating blocks a second transition until onActivityResult clears it. The start rect is the
	 * item's image bounds taken from its margins. The target is the whole display in fullscreen
	 * mode, or a detail frame below the navigation bar in detail mode.
	 */
	@Override
	public void onItemDoubleTap(ImageGalleryItem item) {
		if (!animating) {
			animating = true;
			Rect start = new Rect();
			start.bottom = (int) (item.getImageHeight() + item.getImageMarginTop());
			start.top = (int) item.getImageMarginTop();
			start.left = (int) item.getImageMarginLeft();
			start.right = (int) (item.getImageWidth() + item.getImageMarginLeft());
			Rect target = new Rect();
			if (!detailMode) {
				target.bottom = displayHeight;
				target.top = 0;
				target.left = 0;
				target.right = displayWidth;
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Landscape detail frame. For example, a 1920x1080 display with a 120px
					// navigation bar gives top 54 + 20 + 120 + 5 = 199, bottom 54 + 695 + 120 =
					// 869, left 640 + 25 = 665 and right 1895.
					target.bottom = (displayHeight / 20) + ((displayHeight * 2 / 3) - 25) + mainView.getHeight();
					target.top = displayHeight / 20 + 20 + mainView.getHeight() + 5;
					target.left = (displayWidth / 3) + 20 + 5;
					target.right = displayWidth - 25;

				} else {
					// Portrait detail frame: full width minus 25px on each side, with a height
					// based on two fifths of the display height.
					target.bottom = (displayHeight / 20) + ((displayHeight * 2 / 5) - 25) + mainView.getHeight();
					target.top = displayHeight / 20 + 20 + 5 + mainView.getHeight();
					target.left = 25;
					target.right = displayWidth - 25;
				}
			}
			startZoomAnimation(item.getImageBitmap(), start, target);
		}
	}

	/**
	 * Both open methods set the mode first, because the end of the animation reads detailMode to
	 * pick the screen; they then reuse the double-tap path on the item currently selected.
	 */
	public void openDetail() {
		this.detailMode = true;
		onItemDoubleTap((ImageGalleryItem) imageGallery.getItemSelected());
	}

	public void openFullscreen() {
		this.detailMode = false;
		onItemDoubleTap((ImageGalleryItem) imageGallery.getItemSelected());
	}

	/**
	 * Gallery navigation bar listener
	 */

	@Override
	public void onClose() {
		GalleryController.getInstance().stopDragging();
		finish();
	}

	@Override
	public void onInfo() {
	}

	@Override
	public void onFullscreen() {
		openFullscreen();
	}

	@Override
	public void onDetail() {
		openDetail();
	}

	@Override
	public void onBackPressed() {
		// The transition is overridden before super.onBackPressed, which finishes through finish()
		// and its fade-out as well.
		GalleryController.getInstance().stopDragging();
		overridePendingTransition(0, android.R.anim.fade_out);
		super.onBackPressed();
	}

	/**
	 * Recomputes the display size and reapplies the setup layouts. galleryContainer and
	 * imageGallery get LinearLayout params because their parents are LinearLayouts. The two
	 * orientations differ only in groupContainer: landscape keeps TOP gravity with a 7dp top
	 * margin, while portrait centres it vertically with no margin.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		loadDisplaySize();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			galleryContainer.setLayoutParams(new LinearLayout.LayoutParams(displayWidth,
					displayHeight - (DensityUtils.dpToPx(40) + DensityUtils.dpToPx(60))));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, galleryData.getConfig().getWidth());
			params.setMargins(0, displayHeight - (DensityUtils.dpToPx(40) + DensityUtils.dpToPx(60))
					- galleryData.getConfig().getWidth(), 0, 0);
			params.gravity = Gravity.NO_GRAVITY;

			groupContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			groupContainer.setGravity(Gravity.TOP);
			((FrameLayout.LayoutParams) groupContainer.getLayoutParams()).setMargins(0, DensityUtils.dpToPx(7), 0, 0);

			imageGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight - (DensityUtils.dpToPx(40) +
					DensityUtils.dpToPx(60)) + ImageGalleryItem.shadowSize * 2 - galleryData.getConfig().getWidth() - 7));

			groupGallery.setLayoutParams(params);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			galleryContainer.setLayoutParams(new LinearLayout.LayoutParams(displayWidth,
					displayHeight - (DensityUtils.dpToPx(40) + DensityUtils.dpToPx(60))));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, galleryData.getConfig().getWidth());
			params.setMargins(0, (displayHeight - (DensityUtils.dpToPx(40) + DensityUtils.dpToPx(60)) -
					galleryData.getConfig().getWidth()), 0, 0);
			params.gravity = Gravity.NO_GRAVITY;

			groupContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			groupContainer.setGravity(Gravity.CENTER_VERTICAL);

			imageGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight - (DensityUtils.dpToPx(40) +
					DensityUtils.dpToPx(60)) + ImageGalleryItem.shadowSize * 2 - galleryData.getConfig().getWidth() - 7));

			groupGallery.setLayoutParams(params);
		}
	}

	@Override
	public void onItemValidated(int position) {
	}

	/**
	 * Keeps the group strip on the group of the image at this position, and ignores positions
	 * outside any group (-1).
	 */
	@Override
	public void onItemSelectedChangeInLayout(int position) {
		int currentGroup = GalleryController.getInstance().groupIndexOf(position);
		if (currentGroup != -1) {
			int offset = GalleryController.getInstance().computeScrollOffset(currentGroup, position);
			groupGallery.setSelection(currentGroup, offset, false);
		}
	}
}
