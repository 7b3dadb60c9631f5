package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineThreads;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageLoadingView;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.ExtendedBarDescription;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * @brief Navigation bar made of a slider and a page preview popup.
 * 
 */
public class SpreadNavigationBar extends BrowseBar implements SeekBar.OnSeekBarChangeListener,
		SpreadSeekBar.ThumbnailDataSource {

	/** <b>VARIABLES.</b> **/
	/** The container containing the sliding area of the bar. **/
	private LinearLayout seekBarContainer;
	/** The container containing the thumbnail. **/
	private FrameLayout thumbnailContainer;
	/** The view displaying the current page. **/
	private TextView pageLabel;
	/** The image displayed in the preview. **/
	private ImageView thumbnailView;
	/** The slider used to navigate in the document. **/
	private SeekBar seekBar;
	/** The thumbnail's size. **/
	private Size thumbnailSize;
	/** The current page the thumbnail is displaying. **/
	private int currentThumbnailPage = -1;

	/** The settings of the bar. **/
	private ExtendedBarDescription settings;

	/** The page preview. **/
	private PageLoadingView pagePreview;
	/** The preview popup. **/
	private SpreadPreviewPopup previewPopup;

	/** Task computing the size concurrently to the bitmap. **/
	Task<Object, Size> progressTask = null;
	/** Task computing the bitmap. **/
	Task<Object, Bitmap> thumbnailTask = null;

	/** The icon signaling there are bookmarks on left page. **/
	private ImageView bookmarkIconLeft;
	/** The icon signaling there are notes on left page. **/
	private View notesIconLeft;
	/**
	 * The counter displaying the total number of notes on left page if there
	 * are more than 1.
	 **/
	private TextView notesCounterLeft;
	/** The icon signaling there are bookmarks on right page. **/
	private ImageView bookmarkIconRight;
	/** The icon signaling there are notes on right page. **/
	private View notesIconRight;
	/**
	 * The counter displaying the total number of notes on right page if there
	 * are more than 1.
	 **/
	private TextView notesCounterRight;
	/** The document. **/
	private AVEDocument document;
	/** States whether the view is toggled into reverse mode or not. **/
	private boolean reversed;
	/** Carries whether the seek bar is being tracked or not. **/
	private boolean tracking;
	/** The format of the page label. **/
	private String formatText;

	/**
	 * @brief Constructor.
	 * @param context The context instanciating the view.
	 * @param document The document opened by the reader.
	 * @param settings The settings of the bar.
	 * @param reversed Whether the slider is reversed or not.
	 */
	public SpreadNavigationBar(Context context, AVEDocument document, final ExtendedBarDescription settings, boolean reversed) {
		// The layout must be built before formatText is set, but nothing in buildLayout reads
		// formatText.
		super(context);

		this.document = document;
		this.reversed = reversed;

		buildLayout(settings);

		// The label format takes the page title as argument 1 and the page count as argument 2,
		// with the localized resource text between them.
		formatText = "%1$s " + this.getResources().getString(R.string.afdpreadermodel_menubar_label_page_of) + " %2$d";
	}

	/**
	 * @brief Populates the view using the given settings.
	 * @param settings The settings defining the landscape mode of the bar.
	 */
	private void buildLayout(ExtendedBarDescription settings) {
		this.setBackgroundColor(0xFF000000);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		// Consumes every touch on the bar's background, so taps between the controls do not reach
		// the views underneath.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		this.settings = settings;
		// Starts as a 1x1 ratio, so aspect comparisons treat the size as square until a thumbnail
		// has loaded.
		thumbnailSize = new Size(1.0, 1.0);

		/* ------------------------- Preview popup ------------------------- */
		// The preview's header containing page label
		LinearLayout header = new LinearLayout(this.getContext());
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		header.setOrientation(LinearLayout.VERTICAL);

		View pageThumbnail = LayoutInflater.from(this.getContext()).inflate(R.layout.afdpreader_matrice_grid_item, null);
		
		pageLabel = (TextView) pageThumbnail.findViewById(R.id.textview_nb_pages);
		bookmarkIconLeft = (ImageView) pageThumbnail.findViewById(R.id.icon_bookmarked_left);
		notesIconLeft = pageThumbnail.findViewById(R.id.icon_nb_notes_left);
		notesCounterLeft = (TextView) pageThumbnail.findViewById(R.id.notes_counter_left);
		bookmarkIconRight = (ImageView) pageThumbnail.findViewById(R.id.icon_bookmarked_right);
		notesIconRight = pageThumbnail.findViewById(R.id.icon_nb_notes_right);
		notesCounterRight = (TextView) pageThumbnail.findViewById(R.id.notes_counter_right);
		
		pageLabel.setBackgroundColor(Color.TRANSPARENT);
		pageLabel.setTextColor(Color.WHITE);
		pageLabel.setTextSize(14);
		pageLabel.setTypeface(Typeface.DEFAULT_BOLD);
		pageLabel.setSingleLine();
		pageLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		thumbnailContainer = new FrameLayout(this.getContext());
		thumbnailContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		thumbnailView = new ImageView(this.getContext());
		thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				this.settings.getTileSize(), 0));
		thumbnailView.setScaleType(ScaleType.CENTER);

		/*-- Define views hierarchy --*/
		thumbnailContainer.addView(thumbnailView);
		header.addView(pageThumbnail);
		header.addView(thumbnailContainer);

		// Add separate preview
		pagePreview = new PageLoadingView(this.getContext(), false);
		LinearLayout.LayoutParams pageLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pagePreview.setLayoutParams(pageLayoutParam);
		
		/*------------------------- Preview popup -------------------------*/
		previewPopup = new SpreadPreviewPopup(getContext(), this.settings.getTileSize());
		// The popup's setContentView appends to its edges container rather than replacing, so the
		// header and the page preview both stay in the popup, in this order.
		previewPopup.setContentView(header);
		previewPopup.setContentView(pagePreview);
		/*------------------------- Seek bar -------------------------*/
		seekBarContainer = new LinearLayout(this.getContext());
		seekBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if(this.settings.isShrinkable() == true)
		{
			seekBarContainer.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);
		}

		seekBar = new SpreadSeekBar(this.getContext(), reversed);
		/* Layout */
		seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// Vertically centres an 18dp track inside the bar and rounds to the nearest pixel. For
		// example, a 96px bar and a 36px track give (96 - 36) / 2 = 30px at top and bottom.
		int padding = (int) ((DensityUtils.dpToPx(this.settings.getBarHeight()) - DensityUtils.dpToPx(18)) / 2 + 0.5);
		seekBar.setPadding(0, padding, 0, padding);
		/* Behavior */
		((SpreadSeekBar) seekBar).applySettings(this.settings);
		((SpreadSeekBar) seekBar).setDataSource(this);
		seekBar.setIndeterminate(false);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);

		// Add margin.
		if (this.settings.isThumbnailsEnabled() == false && this.settings.isFullscreen() == false) {
			View viewMargin = new View(this.getContext());
			viewMargin.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(60), LinearLayout.LayoutParams.MATCH_PARENT));

			seekBarContainer.addView(viewMargin);
		}

		// The order of addView calls sets the order on screen: backward arrow, fullscreen button,
		// seek bar, forward arrow.
		if (this.settings.isThumbnailsEnabled() == true) {
			ImageView backwardArrow = new ImageView(this.getContext());
			backwardArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			backwardArrow.setAdjustViewBounds(true);
			backwardArrow.setScaleType(ScaleType.CENTER_INSIDE);
			backwardArrow.setImageResource(R.drawable.afdpreader_spread_bar_previous_arrow);
			backwardArrow.setOnTouchListener(ButtonUtils.getFilterTouchListener());

			backwardArrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// In reversed mode the arrows swap their codes (-1 and -2), so the
						// listener receives the code that matches the arrow's visual direction.
						listener.onButtonClick(SpreadNavigationBar.this, reversed ? -2 : -1, null);
					}
				}
			});

			seekBarContainer.addView(backwardArrow);
		}

		/* ---- Add fullscreen button ---- */
		if (this.settings.isFullscreen() == true) {
			ImageView fullscreenButton = new ImageView(this.getContext());
			fullscreenButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			fullscreenButton.setAdjustViewBounds(true);
			fullscreenButton.setScaleType(ScaleType.FIT_CENTER);
			fullscreenButton.setImageResource(R.drawable.afdpreader_matrice_view_ic);
			fullscreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

			fullscreenButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The code -10 identifies the fullscreen button to the listener.
						listener.onButtonClick(SpreadNavigationBar.this, -10, null);
					}
				}
			});

			seekBarContainer.addView(fullscreenButton);
		}

		seekBarContainer.addView(seekBar);

		if (this.settings.isThumbnailsEnabled() == true) {
			ImageView forwardArrow = new ImageView(this.getContext());
			forwardArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			forwardArrow.setAdjustViewBounds(true);
			forwardArrow.setScaleType(ScaleType.CENTER_INSIDE);
			forwardArrow.setImageResource(R.drawable.afdpreader_spread_bar_next_arrow);
			forwardArrow.setOnTouchListener(ButtonUtils.getFilterTouchListener());

			forwardArrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onButtonClick(SpreadNavigationBar.this, reversed ? -1 : -2, null);
					}
				}
			});

			seekBarContainer.addView(forwardArrow);
		} else {
			// Add margin.
			View viewMargin = new View(this.getContext());
			viewMargin.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(60), LinearLayout.LayoutParams.MATCH_PARENT));
			seekBarContainer.addView(viewMargin);
		}

		int color = this.settings.getBarColor();
		// Goes through setBarColor so the translucency setting also applies to the configured
		// color.
		setBarColor(Color.red(color), Color.green(color), Color.blue(color));

		/* ------------------------- Final layout ------------------------- */
		this.addView(seekBarContainer);

	}
	
	/**
	 * Sets the background color of the bar.
	 * 
	 * @param red
	 *            {@link Integer} for red.
	 * @param green
	 *            {@link Integer} for green.
	 * @param blue
	 *            {@link Integer} for blue.
	 */
	public void setBarColor(final int red, final int green, final int blue) {
		// Translucent bars use alpha 192 of 255, about 75% opacity.
		setBackgroundColor(Color.argb(settings.isTranslucent() ? 192 : 255, red, green,  blue));
	}

	@Override
	public void setBrowseBarListener(final BrowseBarListener listener) {
		// The superclass call must come first because the next lines read this.listener, which it
		// stores. The listener must not be null.
		super.setBrowseBarListener(listener);

		seekBar.setMax(this.listener.getPageCount() - 1);

		// Without page ids the seek bar shows numbers up to the page count. Otherwise it shows the
		// given ids.
		if (listener.getPageIds() == null) {
			((SpreadSeekBar) seekBar).setMaxDisplay(listener.getPageCount());

		} else {
			((SpreadSeekBar) seekBar).setDisplayNames(this.listener.getPageIds());
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Runs for programmatic changes too (see setCurrentPage), so the listener hears every
		// progress change.
		listener.onPageChanged(progress);

		// Only the newest progress value should resize the popup, so any size task still pending
		// is cancelled.
		if (progressTask != null) {
			progressTask.cancel();
		}

		progressTask = new Task(null) {

			@Override
			public Object doInBackground() {
				return computeSize();
			}

			@Override
			public void postExecute(final Object result) {
				applySize((Size) result);
			}

			public Size computeSize() {
				// In reversed mode progress maps to page max - progress. For example, max 9 and
				// progress 2 gives page 7. Returns null once the task is cancelled.
				return !isCancelled() ? listener.getPageSize(reversed ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), settings.getTileSize()) : null;
			}

			public void applySize(final Size size) {
				try {
					// Runs even when size is null; only the width clamp needs a size.
					clampPopupSize(seekBar, size);

					// The label, icons and preview change only for user drags, and only when the
					// bar auto-hides.
					if (fromUser == true && settings.isAutoHide() == true) {
						updatePageLabel(progress);

						if (size != null && !isCancelled()) {
							final int pageIndex = reversed ? seekBar.getMax() - progress : progress;
							Page p = listener.getPage(pageIndex, 0);

							updateAnnotationIcons(pageIndex, size);

							// The preview height adds the label's measured height so the thumbnail
							// and its label both fit.
							setPreviewSize((int) size.width, (int) size.height + pageLabel.getMeasuredHeight(), p);

							updatePreview(seekBar, progress, settings.getTileSize(), size);
						}
					}

					if (settings.getItemsPerRow() == 0) {
						((SpreadSeekBar) SpreadNavigationBar.this.seekBar).updateLayout();
					}

					progressTask = null;

				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}
		};

		progressTask.executeOnExecutor(EngineThreads.getExecutor());
	}

	/**
	 * @brief Checks whether the size of the page preview changed or not. If so
	 *        then start the process to load the preview again.
	 * @param seekBar The seek bar to pass to the preview.
	 * @param page The page thumbnail' to load.
	 * @param tileSize The size of the tile requested.
	 * @param size The thumbnail's size ratio.
	 */
	private void updatePreview(final SeekBar seekBar, final int page, final int tileSize, final Size size) {
		// A detached bar has nothing to anchor the popup to.
		if (getParent() == null) {
			return;
		}

		if (((View) getParent()).getVisibility() == VISIBLE) {
			// Fast path: the popup is already up and the ratio has not changed, so only the image
			// is swapped. currentThumbnailPage lets ThumbnailLoadTask drop results for pages that
			// are no longer current.
			if (previewPopup.isShowing() && (thumbnailSize == null || size.hasSameAspectRatio(thumbnailSize))) {
				currentThumbnailPage = reversed ? seekBar.getMax() - page : page;
				new ThumbnailLoadTask().execute(currentThumbnailPage);
				previewPopup.refresh();

			} else {
				// Only the latest bitmap request may reach the thumbnail view.
				if (thumbnailTask != null) {
					thumbnailTask.cancel();
				}

				thumbnailTask = new Task(null) {
					@Override
					public Object doInBackground() {
						return computeBitmap();
					}

					@Override
					public void postExecute(final Object result) {
						applyBitmap((Bitmap) result);
					}

					public Bitmap computeBitmap() {
						return listener.getPageBitmap(reversed ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), tileSize);
					}

					public void applyBitmap(final Bitmap bitmap) {
						thumbnailView.setImageBitmap(bitmap);
						// The bitmap arrives later, after the user may have released the bar or
						// hidden it. The popup opens only if it is still visible and still being
						// tracked.
						if (previewPopup.isShowing() == false && getParent() != null && ((View) getParent()).getVisibility() == VISIBLE && tracking == true) {
							previewPopup.show(seekBar);
						}

						previewPopup.refresh();

						thumbnailTask = null;
					}
				};

				thumbnailTask.executeOnExecutor(EngineThreads.getExecutor());
			}
		}
	}

	/**
	 * @brief Fits the popup into the screen's dimensions.
	 * @param seekBar The seek bar to refresh the popup from.
	 * @param size The thumbnail's size ratio.
	 */
	private void clampPopupSize(final SeekBar seekBar, final Size size) {
		// Set max size of thumbnail
		int itemMaxHeighInDP = DeviceUtils.getDisplaySize(getContext()).y - (DensityUtils.dpToPx(settings.getBarHeight()) * 4) - 20;
		int popupMaxWidthInPx = DeviceUtils.getDisplaySize(getContext()).x - 20;

		// This writes to the shared settings, so the reduced tile size persists. The thumbnail
		// view's height is updated to match.
		if (this.settings.getTileSize() > itemMaxHeighInDP) {
			this.settings.setTileSize(itemMaxHeighInDP);

			thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					SpreadNavigationBar.this.settings.getTileSize(), 0));
		}

		// Keeps the aspect ratio while limiting the width. For example, 1200x600 with a 700px
		// limit gives a ratio of 0.5 and a tile size of 350.
		if (size != null && size.width > popupMaxWidthInPx) {

			double ratio = size.height * 1.0 / size.width;
			int newWidth = popupMaxWidthInPx;
			int newHeight = (int) (newWidth * ratio + 0.5);

			this.settings.setTileSize(newHeight);
		}
	}

	/**
	 * @brief Updates the annotations icons and counters of the preview.
	 * @param page The currently displayed page.
	 * @param size The thumbnail's size ratio.
	 */
	private void updateAnnotationIcons(int page, Size size) {
		Page sptd = SpreadNavigationBar.this.listener.getPage(page, 0);
		// loc[0] is the left page. loc[1], present only for a spread, is the right page. The array
		// must hold at least one location.
		Location2[] loc = sptd.getLocationArray();

		if (SpreadNavigationBar.this.document.getAnnotationManager().getBookmark(loc[0]) != null) {
			SpreadNavigationBar.this.bookmarkIconLeft.setVisibility(VISIBLE);
		} else {
			// Bookmark icons use INVISIBLE and keep their space, while note icons below use GONE
			// and collapse.
			SpreadNavigationBar.this.bookmarkIconLeft.setVisibility(INVISIBLE);
		}

		if (((loc.length > 1) ? SpreadNavigationBar.this.document.getAnnotationManager().getBookmark(loc[1]) : null) != null) {
			SpreadNavigationBar.this.bookmarkIconRight.setVisibility(VISIBLE);
		} else {
			SpreadNavigationBar.this.bookmarkIconRight.setVisibility(INVISIBLE);
		}

		List<IAnnotation> notes = SpreadNavigationBar.this.document.getAnnotationManager().getNotes(loc[0]);
		if (notes != null && notes.size() > 0) {
			SpreadNavigationBar.this.notesIconLeft.setVisibility(VISIBLE);
			SpreadNavigationBar.this.notesCounterLeft.setText(Integer.toString(notes.size()));

		} else {
			SpreadNavigationBar.this.notesIconLeft.setVisibility(GONE);
		}

		if (loc.length > 1)
			notes = SpreadNavigationBar.this.document.getAnnotationManager().getNotes(loc[1]);
		else
			notes = null;

		if (notes != null && notes.size() > 0) {
			SpreadNavigationBar.this.notesIconRight.setVisibility(VISIBLE);
			SpreadNavigationBar.this.notesCounterRight.setText(Integer.toString(notes.size()));
		} else {
			SpreadNavigationBar.this.notesIconRight.setVisibility(GONE);
		}
	}

	/**
	 * @brief Updates the page label the thumbnail displays.
	 * @param page
	 */
	private void updatePageLabel(final int page) {
		// Uses the same reversed mapping as the seek bar so the title matches the previewed page.
		String pageTitle = listener.getPageTitle(reversed ? seekBar.getMax() - page : page);

		String articleId = listener.getArticleId();
		// A non-empty article id replaces the format for this and all later calls.
		if (TextUtils.isEmpty(articleId) == false) {
			formatText = articleId;
		}

		int pageCount = listener.getPageCount();
		String s = String.format(formatText, pageTitle, pageCount);

		pageLabel.setText(String.format(formatText, pageTitle, pageCount));
	}

	/**
	 * @brief Resizes the preview popup.
	 * @param width The page or spread thumbnail's width.
	 * @param height The page or spread thumbnail's height.
	 * @param locations The page docked by the preview view.
	 */
	private void setPreviewSize(int width, int height, Page locations) {
		pagePreview.setModel(locations);
		// The cast holds because pagePreview was added to the popup's FrameLayout, which converts
		// its layout params to FrameLayout params.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pagePreview.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		pagePreview.setLayoutParams(layoutParams);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar bar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		if (listener != null) {
			// Reports the page the thumb was released on, mapped back from reversed progress.
			listener.onPageTapped(reversed ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress());
		}

		tracking = false;
		previewPopup.dismiss();

		if (thumbnailTask != null) {
			thumbnailTask.cancelAll();
		}
	}

	@Override
	public void setCurrentPage(final int page) {
		// Mirrors the page in reversed mode. setProgress triggers onProgressChanged.
		seekBar.setProgress(reversed ? seekBar.getMax() - page : page);
	}

	@Override
	public Bitmap getPageThumbnail(final int index, final float height) {
		// Returns null when no listener is set.
		return listener != null ? listener.getPageThumbnail(index, height) : null;
	}

	/**
	 * Loads one thumbnail off the UI thread. The result is kept only if its page is still the
	 * current one; otherwise the bitmap is recycled.
	 */
	public class ThumbnailLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		Integer requestedImage = -1;

		@Override
		protected Bitmap doInBackground(final Integer... params) {
			return loadThumbnail(params);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			applyThumbnail(result);
		}

		protected Bitmap loadThumbnail(final Integer... params) {
			int thumbnailHeight = settings.getTileSize();
			requestedImage = params[0];
			return listener.getPageBitmap(params[0], thumbnailHeight);
		}

		protected void applyThumbnail(final Bitmap result) {

			if (requestedImage == currentThumbnailPage) {
				// Records the loaded bitmap's dimensions so the next aspect check in updatePreview
				// compares against a real ratio.
				thumbnailSize.height = result.getHeight();
				thumbnailSize.width = result.getWidth();

				thumbnailView.setImageBitmap(result);

			} else {
				result.recycle();
			}

			super.onPostExecute(result);
		}
	}

	public String getFormatText() {
		return formatText;
	}

	public void setFormatText(String formatText) {
		this.formatText = formatText;
	}

	@Override
	public void reset() {
		// Only dismisses the popup; no pending task is cancelled here.
		if (previewPopup != null && previewPopup.isShowing()) {
			previewPopup.dismiss();
		}
	}

}
