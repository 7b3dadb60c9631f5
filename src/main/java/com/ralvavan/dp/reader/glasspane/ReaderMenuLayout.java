/*
 * Builds a menu bar row with a quit button and label on the left and search, bookmark and clip
 * buttons chained from the right edge, each tap forwarded to the MenuBar callback in menuListener.
 * The bookmark button toggles a popup. The popup's header row toggles the current page's bookmark,
 * and its list shows annotations from the callback's adapter, opening one on tap and deleting rows
 * on swipe. setPosition stores the page and selection and calls refresh, which reloads the
 * bookmark icon and re-sizes the popup, scrolling it to the matching annotation when the page is
 * bookmarked. Icons load through BitmapWrapper listeners that set the image once a bitmap arrives.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import es.rba.historianationalgeographic.android.R;

@Deprecated
@SuppressLint("ViewConstructor")
public class ReaderMenuLayout extends RelativeLayout {

	protected BookmarkButton bookmarkButton;

	protected BookmarkPopup bookmarkPopup;

	protected boolean pendingRefresh = false;
	/**
	 * Both stay -1 until setPosition runs; refreshLayout passes them to findAnnotationPosition.
	 */
	protected int selectedIndex = -1;
	protected int pageNumber = -1;

	protected MenuBar.MenuBarCallback menuListener;

	/**
	 * Row and icon size in pixels, converted from 64 dp; the popup list height and each article
	 * row's height are built from it.
	 */
	protected int iconSize;

	/**
	 * Called once from the constructor, after menuListener and iconSize are set, because the popup
	 * built here reads both.
	 */
	@SuppressLint("DefaultLocale")
	protected void initViews() {
		// Shared by the quit button and its label, so a tap on either calls
		// menuListener.showNotes.
		final OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				menuListener.showNotes();
			}
		};

		IconButton quitButton = new IconButton(getContext(), R.drawable.afdpreader_home);
		quitButton.setId(R.id.afdpreader_menubar_quit);
		((LayoutParams) quitButton.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
		// Padding values here are raw pixels, not dp; only the left padding from IconButton's
		// constructor is replaced.
		quitButton.setPadding(16, quitButton.getPaddingTop(), quitButton.getPaddingRight(), quitButton.getPaddingBottom());
		quitButton.setOnClickListener(clickListener);

		final TextView quitHelpText = new TextView(getContext());
		quitHelpText.setId(R.id.afdpreader_menubar_quit_help);
		quitHelpText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) quitHelpText.getLayoutParams()).addRule(CENTER_VERTICAL);
		((LayoutParams) quitHelpText.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, quitButton.getId());
		quitHelpText.setText(getContext().getString(R.string.afdpreader_back_to_kiosk).toUpperCase());
		quitHelpText.setPadding(0, 16, 0, 16);
		quitHelpText.setTextColor(Color.WHITE);
		quitHelpText.setTypeface(null, Typeface.BOLD);
		quitHelpText.setOnClickListener(clickListener);
		// Dims the label while pressed and restores white on release; returning false lets the
		// click listener still receive the gesture.
		quitHelpText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						quitHelpText.setTextColor(0x99999999);
						break;
					case MotionEvent.ACTION_UP:
						quitHelpText.setTextColor(Color.WHITE);
						break;
				}

				return false;
			}
		});

		IconButton clipButton = new IconButton(getContext(), R.drawable.afdpreader_clipping);
		clipButton.setId(R.id.afdpreader_menubar_clip);
		((LayoutParams) clipButton.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
		// Only the right padding changes; the bottom padding is copied from quitButton, which has
		// the same value from IconButton's constructor.
		clipButton.setPadding(clipButton.getPaddingLeft(), clipButton.getPaddingTop(), 16,
				quitButton.getPaddingBottom());
		clipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				menuListener.openClipping();
			}
		});

		bookmarkPopup = new BookmarkPopup(getContext());

		bookmarkButton = new BookmarkButton(getContext());
		// RelativeLayout resolves LEFT_OF by id, so clipButton's id is set before this rule reads
		// it; the chain puts clip at the right edge, bookmark to its left and search to the left
		// of bookmark.
		bookmarkButton.setId(R.id.afdpreader_menubar_bookmark);
		((LayoutParams) bookmarkButton.getLayoutParams()).addRule(LEFT_OF, clipButton.getId());
		bookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap shows the popup anchored to this button, or closes it if it is already
				// open.
				if (!bookmarkPopup.isShowing())
					bookmarkPopup.show(bookmarkButton);
				else
					bookmarkPopup.dismiss();
			}
		});

		IconButton tocButton = new IconButton(getContext(), R.drawable.afdpreader_clipping);

        tocButton.setId(R.id.afdpreader_menubar_show_toc);
        ((LayoutParams) tocButton.getLayoutParams()).addRule(CENTER_VERTICAL);
        ((LayoutParams) tocButton.getLayoutParams()).addRule(LEFT_OF, bookmarkButton.getId());
        tocButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                menuListener.openSearch();
            }
        });

		// RelativeLayout positions children by their rules, not by addView order, so the order
		// here only sets drawing order.
		addView(tocButton);
		addView(quitButton);
		addView(quitHelpText);

		addView(bookmarkButton);
		addView(clipButton);
	}

	public ReaderMenuLayout(Context context, MenuBar.MenuBarCallback listener) {
		super(context);
		// menuListener and iconSize are set before initViews because building the popup calls
		// menuListener.getAnnotationAdapter and sizes its list by iconSize.
		this.menuListener = listener;
		iconSize = DensityUtils.dpToPx(64);
		initViews();
	}

	public void setPosition(int pageNumber, int selectedIndex) {
		this.pageNumber = pageNumber;
		this.selectedIndex = selectedIndex;
		refresh();
	}

	/**
	 * Both parts read menuListener.isBookmarked, so calling refresh after the callback's bookmark
	 * state changes keeps the icon and the popup in step.
	 */
	public void refresh() {
		bookmarkButton.refreshState();
		bookmarkPopup.update();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Invalidates the adapter so rows rebuild for the new configuration and re-anchors the
		// popup at its last measured size; refresh then re-measures and repositions it again.
		bookmarkPopup.applyConfiguration(newConfig);
		bookmarkPopup.update(bookmarkButton, bookmarkPopup.getContentView().getMeasuredWidth(), bookmarkPopup
				.getContentView().getMeasuredHeight());

		refresh();
	}

	/**
	 * Dismisses now and again 250 ms later on this view's message queue, so a popup shown again
	 * within that window is closed as well.
	 */
	public void dismissPopupDelayed() {
		bookmarkPopup.dismiss();

		postDelayed(new Runnable() {
			@Override
			public void run() {
				bookmarkPopup.dismiss();
			}
		}, 250);
	}

	/**
	 * An ImageView whose icon comes from a BitmapWrapper loading iconResource; inside this class
	 * LayoutParams resolves to RelativeLayout.LayoutParams, which the casts and addRule calls in
	 * initViews rely on.
	 */
	protected class IconButton extends ImageView implements BitmapWrapper.BitmapWrapperListener {
		protected BitmapWrapper iconWrapper;

		public IconButton(Context context, int iconResource) {
			super(context);
			iconWrapper = new BitmapWrapper(ReaderMenuLayout.this.getContext(), iconResource, this);
			iconWrapper.load();

			// Default padding in raw pixels: 8 left and right, 16 top and bottom.
			setPadding(8, 16, 8, 16);
			setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Greys the icon with a color filter while pressed and clears it on release, then lets
			// ImageView handle the click.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setColorFilter(0x99999999);
				break;
			case MotionEvent.ACTION_UP:
				setColorFilter(null);
				break;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
			setImageBitmap(bitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
			// Do nothing;
		}
	}

	protected class BookmarkButton extends IconButton {
		public BookmarkButton(Context context) {
			super(context, R.drawable.afdpreader_bookmark);
		}

		/**
		 * Points the same wrapper at the filled or empty bookmark drawable and loads it;
		 * onValidBitmap swaps the image when it arrives.
		 */
		protected void setBookmarked(boolean isBookmarked) {
			iconWrapper.reuse(isBookmarked ? R.drawable.afdpreader_bookmark_on : R.drawable.afdpreader_bookmark);
			iconWrapper.load();
		}

		public void refreshState() {
			setBookmarked(menuListener.isBookmarked());
		}
	}

	/**
	 * Popup anchored to the bookmark button: a header row that toggles the bookmark above a list
	 * of annotations, which refreshLayout limits to three rows tall.
	 */
	protected class BookmarkPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener {
		protected ListView annotationList;
		protected ImageView actionIcon;
		protected BitmapWrapper iconWrapper;
		protected TextView bookmarkLabel;

		public BookmarkPopup(Context context) {
			super(context);
			buildContent(context);
		}

		protected void buildContent(Context context) {
			useOpaqueDrawables();
			setColorFilter(0xFF202020, PorterDuff.Mode.SRC_IN);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(1, 1, 1, 1);

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			// Both the icon and the label toggle the bookmark, so the whole header row acts as one
			// button.
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					menuListener.toggleBookmark();
				}
			};

			actionIcon = new ImageView(context);
			actionIcon.setOnClickListener(clickListener);
			actionIcon.setMinimumWidth(iconSize);

			bookmarkLabel = new TextView(context);
			bookmarkLabel.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(192),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			bookmarkLabel.setText(R.string.afdpreader_bookmark_this_page);
			bookmarkLabel.setTextColor(Color.WHITE);
			bookmarkLabel.setOnClickListener(clickListener);
			bookmarkLabel.setGravity(Gravity.CENTER_VERTICAL);
			bookmarkLabel.setPadding(16, DensityUtils.dpToPx(16), 0, DensityUtils.dpToPx(16));

			// Created without a drawable; update picks the check-on or check-off icon, so
			// actionIcon stays empty until the first update.
			iconWrapper = new BitmapWrapper(context, this);

			linearLayout.addView(actionIcon);
			linearLayout.addView(bookmarkLabel);

			annotationList = new ListView(context);
			StateListDrawable drawable = new StateListDrawable();
			// The pressed state is added before WILD_CARD because StateListDrawable uses the first
			// matching entry; the other order would leave every row transparent.
			drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFCB384C));
			drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
			annotationList.setSelector(drawable);
			annotationList.setOverScrollMode(View.OVER_SCROLL_NEVER);
			annotationList.setScrollbarFadingEnabled(false);
			annotationList.setFadingEdgeLength(32);
			annotationList.setVerticalFadingEdgeEnabled(true);
			annotationList.setAdapter(menuListener.getAnnotationAdapter());
			// Starts tall enough for every row: with iconSize 128 px, a 2 px divider and 5
			// annotations the list is (128 + 2) * 5 = 650 px, until refreshLayout caps it at three
			// rows.
			annotationList.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(iconSize + annotationList.getDividerHeight()) * (annotationList.getAdapter().getCount())));
			annotationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Items of this adapter are cast to IAnnotation; a tap navigates to that
					// annotation's location and closes the popup.
					IAnnotation data = (IAnnotation) adapterView.getAdapter().getItem(position);
					menuListener.navigateTo(data.getLocation());
					dismiss();
				}
			});
			// Swiping a row away deletes the matching annotations
			SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(annotationList,
					new SwipeDismissListViewTouchListener.DismissCallbacks() {
						@Override
						public boolean canDismiss(int position) {
							// Every row may be swiped away; onDismiss receives the positions of
							// the dismissed rows and hands that array to the adapter.
							return true;
						}

						@Override
						public void onDismiss(ListView listView, int[] dismissPositions) {
							menuListener.getAnnotationAdapter().deleteAnnotations(dismissPositions);
						}
					});
			annotationList.setOnTouchListener(touchListener);

			layout.addView(linearLayout);
			layout.addView(annotationList);

			setContentView(layout);
		}

		@Override
		public void update() {
			super.update();
			boolean bookmarked = menuListener.isBookmarked();
			iconWrapper.reuse(bookmarked ? R.drawable.afdpreader_check_on : R.drawable.afdpreader_check_off);
			iconWrapper.load();
			bookmarkLabel.setText(bookmarked ? R.string.afdpreader_unbookmark_this_page
					: R.string.afdpreader_bookmark_this_page);

			refreshLayout();
		}

		@Override
		public void show(View anchor) {
			// A null anchor is ignored, so the popup is never shown without an anchor.
			if (null == anchor)
				return;
			super.show(anchor);
			refreshLayout();
		}

		public void refreshLayout() {
			// Caps the list at three rows: with iconSize 128 px, a 2 px divider and 5 annotations,
			// min(3, 5) rows give 390 px; with no annotations the height is 0.
			annotationList.getLayoutParams().height = (iconSize + annotationList.getDividerHeight())
					* Math.min(3, annotationList.getAdapter().getCount());
			// MeasureSpec.UNSPECIFIED is 0, which is also the full spec for size 0 in unspecified
			// mode, so the content is measured at its own preferred size.
			getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			// This three-argument update is a different overload from the no-argument update
			// overridden above; it re-anchors the popup to the bookmark button at the new measured
			// size.
			update(bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

			if (menuListener.isBookmarked()) {
				// When the page is bookmarked, the list scrolls to the adapter's position for
				// pageNumber and selectedIndex; otherwise it returns to the top.
				annotationList.smoothScrollToPosition(((MenuBar.AnnotationListAdapter) annotationList.getAdapter()).findAnnotationPosition(pageNumber, selectedIndex));
			} else {
				annotationList.smoothScrollToPosition(0);
			}
		}

		/**
		 * Invalidating tells the list its rows are stale, so they are rebuilt on the next layout.
		 */
		public void applyConfiguration(Configuration newConfig) {
			((MenuBar.AnnotationListAdapter) annotationList.getAdapter()).notifyDataSetInvalidated();
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
			// Do nothing.
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
			actionIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * A list row iconSize tall holding a square thumbnail loaded from a URI and a text label; its
	 * height matches the per-row size used for the popup list height.
	 */
	class ArticleRowView extends LinearLayout implements BitmapWrapper.BitmapWrapperListener {
		protected TextView label;
		protected BitmapWrapper bitmapWrapper;
		protected ImageView thumbnail;

		public ArticleRowView(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, iconSize));
			setGravity(Gravity.CENTER_VERTICAL);

			bitmapWrapper = new BitmapWrapper(context, this);

			label = new TextView(context);
			label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			label.setPadding(8, 0, 0, 0);
			label.setTextColor(Color.WHITE);

			thumbnail = new ImageView(context);
			thumbnail.setLayoutParams(new LayoutParams(iconSize, iconSize));
			thumbnail.setMinimumWidth(iconSize);
			thumbnail.setMinimumHeight(iconSize);

			addView(thumbnail);
			addView(label);

		}

		public void bind(String imageUri, int pageNumber, int totalColor) {
			bitmapWrapper.reuse(imageUri);
			bitmapWrapper.load();
			// menuListener.getColor(pageNumber) picks the plural form, while the two format
			// arguments are shown one-based: pageNumber 0 and totalColor 9 give 1 and 10.
			label.setText(getContext().getResources().getQuantityString(
					R.plurals.afdpreader_article,
					menuListener.getColor(pageNumber),
					pageNumber + 1, totalColor + 1));
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
			thumbnail.setImageBitmap(bitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
			/* Do nothing! */
		}

	}

}
