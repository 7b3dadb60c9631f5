/*
 * Builds the reader's top glasspane bar: a MenuBar whose item tagged 11 is a bookmark button that
 * opens a popup listing the document's bookmarks. createView assembles everything once, in a fixed
 * order, and then starts a bookmark load. Bookmarks are read on a worker thread and swapped into
 * the adapter on the UI thread, after which the popup and the button icon are refreshed. Scroll
 * callbacks record the current article and spread so the button and popup reflect whether that
 * page is bookmarked. The MenuActions implementation links the popup and its rows to the
 * ReaderView and the AnnotationManager.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.BookmarkMenuFactory;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.NoLocation;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.util.PageLabelUtils;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;
import com.cover.image.file.view.ScaledImageView;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Deprecated
public class OldMenuBar extends Glasspane.PaneBar implements MenuBar.CreateMenuItemListener, MenuBar.MenuBarListener {

	// overridable elements
	protected WeakReference<AVEDocument> documentRef;
	// references on the page/spread indexes
	protected int currentPage = -1;
	/**
	 * Both indexes stay -1 until the first onScrollChanged, so indexOfPage finds no match before
	 * then.
	 */
	protected int subPage = -1;
	// the main menu bar view
	protected MenuBar menuBar;
	/**
	 * Copied from the document in createView before the popup is built, so the popup header and
	 * the list rows use the document's direction.
	 */
	protected boolean rightToLeft = false;
	// annotation manager displayed
	protected AnnotationManager annotationManager;
	// the list of annotation
	protected AnnotationAdapter adapter;

	/**
	 * Popup and button are created in createView and are used by scroll, state and reload
	 * callbacks, so those callbacks depend on createView having run first.
	 */
	protected BookmarkPopup bookmarkPopup;
	protected BookmarkButton bookmarkButton;

	/**
	 * Shared callbacks used by the popup, its rows and the button; they must exist before the
	 * popup is constructed, because buildLayout reads the adapter through them.
	 */
	protected MenuActions actions;

	public OldMenuBar(@SuppressWarnings("null") @NonNull Glasspane glasspane) {
		super(glasspane, 1, 0);
	}

	@Override
	public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
	}

	/**
	 * Image view whose bitmap is loaded through a BitmapWrapper and set when the wrapper reports
	 * success. It also dims itself while pressed.
	 */
	protected class BitmapImageView extends ImageView implements BitmapWrapper.BitmapWrapperListener {
		protected BitmapWrapper bitmapWrapper ;
		public BitmapImageView(Context context, int resourceID) {
			super(context);
			bitmapWrapper = new BitmapWrapper(context, resourceID, this);
			bitmapWrapper.load();
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN applies a grey filter and UP or CANCEL clears it. The event still goes
			// to super, so normal click handling keeps working.
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					setColorFilter(0x99999999);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setColorFilter(null);
					break;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
			setImageBitmap(bitmap);
		}

		/**
		 * A failed load is ignored, so the view keeps whatever bitmap it was already showing.
		 */
		@Override
		public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception) {
		}
	}


	/**
	 * Menu item shown for tag 11. A tap shows the bookmark popup anchored to this button, or
	 * dismisses the popup if it is already open.
	 */
	protected class BookmarkButton extends BitmapImageView {
		public BookmarkButton(Context context) {
			super(context, R.drawable.afdpreader_bookmark);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!bookmarkPopup.isShowing()){
						bookmarkPopup.show(bookmarkButton);
					}else{
						bookmarkPopup.dismiss();
					}
				}
			});
		}

		/**
		 * Reuses the same wrapper with the on or off drawable and reloads it; the new image
		 * arrives through onValidBitmap.
		 */
		protected void updateIcon(boolean isBookmarked){
			bitmapWrapper.reuse(isBookmarked?R.drawable.afdpreader_bookmark_on : R.drawable.afdpreader_bookmark);
			bitmapWrapper.load();
		}

		public void refresh(){
			// Update bookmark icon
			updateIcon(actions.isBookmarked());
		}
	}
	/**
	 * Arrow popup with a header row that toggles the current page's bookmark and a list of
	 * bookmarks below it. update() re-syncs the check icon, the label and the size whenever
	 * bookmarks or the page change.
	 */
	protected class BookmarkPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener {
		protected TextView bookmarkLabel;
		protected ImageView checkIcon;
		protected ListView list;
		protected BitmapWrapper iconWrapper;

		public BookmarkPopup(Context context, int color) {
			super(context);
			buildLayout(context, color);
		}

		/**
		 * Creates the popup layout
		 */
		protected void buildLayout(Context context, final int color) {
			// Each list row is 64dp tall, the same height that AnnotationItemView2 uses, so the
			// list height can be computed as rows times (row height + divider).
			final int menuItemSize = DensityUtils.dpToPx(64);

			// request opaque drawables
			useOpaqueDrawables();

			// Change the parent drawable color depending on the menu bar theme
			final int colorFinal;
			// A pure white bar colour is replaced by 0xFF202020 before the popup is tinted; any
			// other colour is used unchanged.
			if(color == 0xFFFFFFFF){
				colorFinal = 0xFF202020;
			} else {
				colorFinal = color;
			}
			setColorFilter(colorFinal, PorterDuff.Mode.SRC_IN);

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(1, 1, 1, 1);

			// header
			LinearLayout header = new LinearLayout(context);
			header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			header.setGravity(Gravity.CENTER_VERTICAL);

			// header - bookmark button - - shared listener
			View.OnClickListener headerClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actions.toggleBookmark();
				}
			};

			checkIcon = new ImageView(context);
			checkIcon.setOnClickListener(headerClickListener);
			checkIcon.setMinimumWidth(menuItemSize);

			bookmarkLabel = new TextView(context);
			bookmarkLabel.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(192), LinearLayout.LayoutParams.WRAP_CONTENT));
			bookmarkLabel.setText(R.string.afdpreader_bookmark_this_page);
			bookmarkLabel.setTextColor(0xFFFFFFFF);
			bookmarkLabel.setOnClickListener(headerClickListener);
			bookmarkLabel.setGravity(Gravity.CENTER_VERTICAL | (rightToLeft ? Gravity.RIGHT : Gravity.LEFT));
			bookmarkLabel.setPadding(16, DensityUtils.dpToPx(16), 0, DensityUtils.dpToPx(16));

			// bookmark button - icon
			iconWrapper = new BitmapWrapper(context, this);
			// Right-to-left puts the label first and the check icon second; otherwise the order is
			// reversed.
			header.addView(rightToLeft?bookmarkLabel:checkIcon);
			header.addView(rightToLeft?checkIcon:bookmarkLabel);

			// list
			list = new ListView(context);
			StateListDrawable slist = new StateListDrawable();
			// Rows show a colour fill only while pressed; in every other state the selector is
			// transparent.
			slist.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFFCB384C));
			slist.addState(StateSet.WILD_CARD, new ColorDrawable(0x0));
			list.setSelector(slist);
			list.setOverScrollMode(View.OVER_SCROLL_NEVER);
			list.setScrollbarFadingEnabled(false);
			list.setFadingEdgeLength(DensityUtils.dpToPx(16));
			list.setVerticalFadingEdgeEnabled(true);

			// actions.getAdapter() returns the outer adapter field, which createView assigns
			// before building this popup; without it getCount below would fail.
			list.setAdapter(actions.getAdapter());
			list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					list.getAdapter().getCount() * (menuItemSize  + list.getDividerHeight())));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adapter items are IAnnotation objects. Tapping one navigates to its location
					// and closes the popup.
					IAnnotation item = (IAnnotation)parent.getAdapter().getItem(position);
					actions.goToLocation(item.getLocation());
					dismiss();
				}
			});
			// Setup swipe behavior
			list.setOnTouchListener(new SwipeDismissListViewTouchListener(list, new SwipeDismissListViewTouchListener.DismissCallbacks() {
				@Override
				public boolean canDismiss(int position) {
					return true;
				}
				@Override
				public void onDismiss(ListView listView, int[] reverseSortedPositions) {
					// Positions arrive in reverse-sorted order, so removing them one by one keeps
					// the lower indexes valid.
					actions.getAdapter().removeAnnotations(reverseSortedPositions);
				}
			}));

			linearLayout.addView(header);
			linearLayout.addView(list);
			setContentView(linearLayout);
		}

		@Override
		public void update() {
			super.update();
			// Refreshes the check icon through iconWrapper (it is set on checkIcon in
			// onValidBitmap) and switches the label between bookmark and unbookmark text.
			final boolean isBookmarked = actions.isBookmarked();
			iconWrapper.reuse(isBookmarked?R.drawable.afdpreader_check_on : R.drawable.afdpreader_check_off);
			iconWrapper.load();

			bookmarkLabel.setText(isBookmarked ? R.string.afdpreader_unbookmark_this_page : R.string.afdpreader_bookmark_this_page);
			updatePosition();
		}

		@Override
		public void show(View anchor) {
			super.show(anchor);
			updatePosition();
		}

		/**
		 * Update the list view height adapt to the number of items
		 * Then Update the popup position relative to the bookmark button
		 */
		public void updatePosition(){
			final int menuItemSize = DensityUtils.dpToPx(64);
			// Show only 3 elements
			final int bookmarkListHeight  = Math.min(3, list.getAdapter().getCount()) * (menuItemSize + list.getDividerHeight());

			list.getLayoutParams().height = bookmarkListHeight;
			// The content is measured unconstrained so the popup can be resized and re-anchored to
			// the bookmark button at its natural size.
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			// Update position
			update(bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());
			if(actions.isBookmarked()){
				// When the current page is bookmarked, the list scrolls to that page's entry,
				// looked up from currentPage and subPage.
				list.smoothScrollToPosition(((AnnotationAdapter) list.getAdapter()).indexOfPage(currentPage, subPage));
			}else{
				// add button visible => scroll to the top
				list.smoothScrollToPosition(0);
			}
		}

		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
			checkIcon.setImageBitmap(bitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception) {
		}
	}

	/**
	 * Bookmark row: a 64dp-square cover next to a title that takes the remaining width through
	 * weight 1. Cover and title swap sides for right-to-left.
	 */
	class AnnotationItemView2 extends LinearLayout {
		protected ScaledImageView coverView;
		protected TextView titleView;

		public AnnotationItemView2(Context context) {
			super(context);
			final int menuItemSize = DensityUtils.dpToPx(64);

			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, menuItemSize));
			setGravity(Gravity.CENTER_VERTICAL);

			titleView = new TextView(context);
			titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			titleView.setPadding(rightToLeft?0:8,0, rightToLeft?8:0,0);
			titleView.setTextColor(0xFFFFFFFF);
			titleView.setGravity(rightToLeft?Gravity.RIGHT:Gravity.LEFT);

			coverView = new ScaledImageView(context, R.drawable.afdpreader_default_cover);
			// this will make cover be a square
			coverView.setLayoutParams(new LayoutParams(menuItemSize, menuItemSize));
			coverView.setMinimumWidth(menuItemSize);
			coverView.setMinimumHeight(menuItemSize);

			addView(rightToLeft?titleView:coverView);
			addView(rightToLeft?coverView:titleView);
		}

		public void bind(String titleText, int articleIndex, int spreadIndex) {
			// LOAD COVER
			coverView.setImageFile(new File(titleText));
			// Quantity is the article's layout page count, plus 1 unless isRightToLeft is set; for
			// example 3 pages with the flag false gives 4. Article and spread are shown 1-based,
			// so 0 and 2 appear as 1 and 3.
			final int pageCount = actions.getArticlePageCount(articleIndex) + (actions.isRightToLeft()?0:1);
			titleView.setText(getContext().getResources().getQuantityString(R.string.afdpreader_article, pageCount, articleIndex + 1, spreadIndex + 1));
		}
	}

	/**
	 * Holds the bookmark list shown in the popup. The list is replaced only on the UI thread, and
	 * each row resolves its annotation's location into an article and spread index.
	 */
	public class AnnotationAdapter extends BaseAdapter {
		Context context;
		List<IAnnotation> annotations = new ArrayList<IAnnotation>();
		AnnotationManager manager;
		String documentKey;
		AVEDocument document;

		public AnnotationAdapter(Context context, AnnotationManager manager, String documentKey, AVEDocument document) {
			this.context = context;
			this.manager = manager;
			this.documentKey = documentKey;
			this.document = document;
		}

		public String getPageTitle(int articleIndex, int spreadIndex) {
			final Page page = document.getArticlePage(context, articleIndex, spreadIndex);
			final String thumbnail =  page.getThumbnail();

			// Returns the thumbnail path unless it is null or empty, in which case it falls back
			// to the preview path.
			return TextUtils.isEmpty(thumbnail) ? page.getPreview() : thumbnail;
		}

		/**
		 * Purpose: Accumulate all the bookmarked annotation and update the bookmark signet.
		 * The UI part is done in UI Thread.
		 */
		private void reloadAnnotations() {
			// Does nothing until the manager is loaded; the onLoaded listener registered in
			// createView calls this again at that point.
			if (manager != null && manager.isLoaded()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<IAnnotation> loaded = new ArrayList<IAnnotation>();
						// Bookmarks are collected off the UI thread into a separate list, so the
						// adapter's own list is never touched from the worker thread.
						loaded.addAll(manager.getBookmarks(new Location2[0]));
						// Update in UI thread
						menuBar.post(new Runnable() {
							@Override
							public void run() {
								annotations.clear();
								annotations.addAll(loaded);
								notifyDataSetChanged();
								bookmarkPopup.update();
								bookmarkButton.refresh();
							}
						});
					}
				}).start();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = new AnnotationItemView2(context);
			}
			final IAnnotation annotation = annotations.get(position);
			// The resolved location is cast to NoLocation to read its section and spread numbers;
			// the same cast is repeated in getItemId and indexOfPage.
			final NoLocation loc = (NoLocation)document.resolveLocation(annotation.getLocation());
			int articleIndex = loc.getNumSection();
			int spreadIndex = loc.getNumSpread();
			String title = getPageTitle(articleIndex, spreadIndex);
			((AnnotationItemView2)convertView).bind(title, articleIndex, spreadIndex);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			final IAnnotation annotation = annotations.get(position);
			final NoLocation loc = (NoLocation)document.resolveLocation(annotation.getLocation());
			// Id is section * 1000 + spread; for example section 2, spread 5 gives 2005. Ids stay
			// distinct only while spread indexes stay below 1000.
			int articleIndex = loc.getNumSection() * 1000;
			int spreadIndex = loc.getNumSpread();

			return articleIndex + spreadIndex;
		}

		@Override
		public Object getItem(int position) {
			return annotations.get(position);
		}

		@Override
		public int getCount() {
			return annotations.size();
		}

		/**
		 * Removes the annotations at the given positions from the adapter
		 * and from the manager
		 */
		public void removeAnnotations(int[] positions) {
			for (int position : positions) {
				IAnnotation annotation = annotations.get(position);
				// Each annotation is removed from the manager first and then from the local list.
				// Observers are notified once, after the whole batch.
				if(annotation != null){
					// update the manager with remove annotations
					manager.removeAnnotation(annotation);
					annotations.remove(position);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Linear scan that returns the first bookmark on the given article and spread, or -1 when
		 * there is none.
		 */
		public int indexOfPage(int articleIndex, int spreadIndex) {
			for(int i = 0; i < annotations.size(); i++) {
				IAnnotation annotation = annotations.get(i);
				final NoLocation loc = (NoLocation)document.resolveLocation(annotation.getLocation());
				int annIndex = loc.getNumSection();
				int annSpreadIndex = loc.getNumSpread();
				if(annIndex == articleIndex && annSpreadIndex == spreadIndex) {
					return i;
				}
			}
			return -1;
		}
	}

	private MenuActions createActions(final Context context, final String documentID, final AVEDocument document, final ReaderView readerView, final AnnotationManager manager, final boolean isFixedLayout) {
		return new MenuActions(){
			// isRightToLeft reports the isFixedLayout argument. createView passes true only when
			// every article has fewer than two layout pages.
			boolean rightToLeft = isFixedLayout;

			@Override
			public boolean isRightToLeft() {
				return rightToLeft;
			}

			@Override
			public boolean isBookmarked(){
				// Checks the manager for a bookmark at the ReaderView's current page locations,
				// not at currentPage or subPage.
				return manager.hasBookmark(readerView.getCurrentPage().getLocationArray());
			}

			@Override
			public AnnotationAdapter getAdapter() {
				return adapter;
			}

			@Override
			public void toggleBookmark() {
				Page currentPage = readerView.getCurrentPage();
				// Requires the context to implement AVEReaderContext. The resulting annotation
				// change reaches the adapter through the manager listener registered in
				// createView.
				PageLabelUtils.addAnnotationForLocations(manager, currentPage.getLocations(), (AVEReaderContext)context, readerView);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void goToLocation(Location2 location){
				// Navigates the reader to the location and then hides the whole glasspane with an
				// animation.
				readerView.resolveLocationIndices(location);
				getGlasspane().setVisibilityWithAnimation(false);
			}

			@Override
			public int getArticlePageCount(int articleIndex) {
				return document.getArticle(articleIndex).getLayoutPageCount();
			}
		};
	}

	@NonNull
	@Override
	public View getView2() {
		return menuBar;
	}

	/**
	 * Choose the layout depending on the device type and the number of items
	 *
	 * @param articleCount the number of articles in the document
	 */
	private MenuBar.Layout2 chooseLayout(int articleCount){
		// Non-phone devices always get DEFAULT_LAYOUT. Phones get PHONE_LAYOUT, or PHONE_DROPDOWN
		// when the document is fixed-layout and has more than 4 items; for example 5 items on a
		// fixed-layout phone gives the dropdown.
		MenuBar.Layout2 lay = MenuBar.Layout2.DEFAULT_LAYOUT;
		if(DeviceUtils.getDeviceType(getGlasspane().getContext()) == DeviceUtils.DeviceType.PHONE){
			lay = MenuBar.Layout2.PHONE_LAYOUT;
			if(documentRef.get().isFixedLayout() && articleCount > 4) {
				lay = MenuBar.Layout2.PHONE_DROPDOWN;
			}
		}
		return lay;
	}

	@NonNull
	@Override
	public View createView(@NonNull final Context context, @Nullable final String documentID, @NonNull final AVEDocument document, List<PageMetadata> features, @NonNull final ReaderView readerView) {
		// Builds the view only on the first call; later calls return the same bar and ignore their
		// arguments.
		if(menuBar == null){
			rightToLeft = document.isRightToLeft();

			annotationManager = document.getAnnotationManager();


			boolean deactivatedDoublePage = true;
			for (Article articles : document.getArticles()) {
				// Stays true only if every article has fewer than 2 layout pages; an empty article
				// list leaves it true.
				deactivatedDoublePage &= articles.getLayoutPageCount() < 2;
			}

			documentRef = new WeakReference<AVEDocument>(document);

			// Order matters: actions, then adapter, then popup (which reads the adapter through
			// actions), then button (whose click uses the popup).
			actions = createActions(context, documentID, document, readerView, annotationManager, deactivatedDoublePage);
			adapter = new AnnotationAdapter(context, annotationManager, documentID, document);
			bookmarkPopup = new BookmarkPopup(context, document.getMenuBar().getBarColor());
			bookmarkButton = new BookmarkButton(context);

			// OldMenuBar is passed twice, once for each of the MenuBar listener interfaces it
			// implements.
			menuBar = new MenuBar(context, chooseLayout(document.getMenuBar().getItems().size()), document.getMenuBar(), OldMenuBar.this, this, document.isRightToLeft()) {
				@Override
				protected void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
					// redraw adapter to change layout direction
					adapter.notifyDataSetInvalidated();
				}

				@Override
				protected void onAttachedToWindow() {
					super.superclassOnAttachedToWindow();
				}

			};
			// Bar height in dp comes from the menu bar's height, or 44 when there is no
			// menu bar. It is then converted to px and fixed as an exact size.
			int menuBarSize = document.getMenuBar() != null ? document.getMenuBar().getBarHeight() : 44;
			menuBarSize = DensityUtils.dpToPx(menuBarSize);
			// The bar stretches to full width and stacks on the top side at the computed pixel
			// height.
			menuBar.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuBarSize, StackLayout.StackLayoutParams.StackSide.TOP));

			// Only bookmark changes trigger a reload; changes to other annotation types are
			// ignored.
			annotationManager.addListener(new AnnotationManager.AnnotationListener() {
				@Override
				public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
					if(annotation.getType() == AnnotationTypeEnum.BOOKMARK){
						adapter.reloadAnnotations();
					}
				}

				@Override
				public void onLoaded() {
					adapter.reloadAnnotations();
				}
			});

			// Called last because the reload's UI step uses menuBar, bookmarkPopup and
			// bookmarkButton, all of which are assigned above.
			adapter.reloadAnnotations();

		}
		return menuBar;
	}

	@Override
	public void onScrollChanged(int articleIndex, int spreadIndex, int scrollChangeType) {
		// Stored indexes feed indexOfPage when the popup scrolls to the current page's bookmark.
		currentPage = articleIndex;
		subPage = spreadIndex;
		documentRef.get().getArticle(articleIndex).getPageAtIndex(getGlasspane().getContext(), subPage);

		// Update bookmark button
		bookmarkButton.refresh();

		// Update bookmark popup
		bookmarkPopup.update();
	}

	@Override
	public void onStateChanged(boolean isVisible, boolean duringAnimation, Object extras) {
		if(!isVisible){
			// Hiding the pane also closes the bookmark popup, so it is not left open over a hidden
			// bar.
			bookmarkPopup.dismiss();
		}
	}

	@Override
	public void onActionsRequested(View anchor, int tagId, Collection<AveActionDescription> targets) {
		((ReaderActivity)getGlasspane().getContext()).onActionsRequested(anchor, tagId, targets);
	}

	@Override
	public String getTitle() {
		return ((ReaderActivity)getGlasspane().getContext()).getDocumentTitle();
	}


	@Override
	public View createMenuItem(int tagID) {
		View menuItem = null;
		// tag of the bookmark menu item
		if(tagID == 11){
			// Returns the single shared button instance instead of creating a new view for each
			// request.
			menuItem = bookmarkButton;
		}else{
			BookmarkMenuFactory factory = ((ReaderActivity)getGlasspane().getContext()).getBookmarkMenuFactory();
			if(factory != null){
				// Other tags come from the activity's factory; with no factory the result is null.
				menuItem = factory.createMenuItem(tagID);
			}
		}
		return menuItem;
	}

	/**
	 * Callbacks the popup and its rows use to query and change bookmarks and navigation;
	 * createActions supplies the only implementation shown.
	 */
	public interface MenuActions{
		public boolean isBookmarked();
		public AnnotationAdapter getAdapter();
		public void goToLocation(Location2 location);
		public void toggleBookmark();
		public int getArticlePageCount(int articleIndex);
		public boolean isRightToLeft();
	}
}
