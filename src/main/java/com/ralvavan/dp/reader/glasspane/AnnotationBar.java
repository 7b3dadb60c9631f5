/*
 * Glasspane bar that lists the document's non-bookmark annotations in a swipeable list and its
 * bookmarks in a grid. The first createView call builds one AnnotationPanelView and an
 * AnnotationBarImpl whose goToLocation resolves through the ReaderView. attach then binds the
 * swipe controller, the bookmark adapter, an event-bus handler and an annotation-manager listener,
 * and release undoes the last two through detach. When the manager reports that it has loaded,
 * both lists reload on AsyncTasks. Later single changes edit the list directly or re-sort the
 * bookmark items. Visibility changes detach the adapters, and fullscreen changes reattach them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationItemView2;
import com.ralvavan.dp.reader.gui.quickaction.AnnotationActionController;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationUtils;
import com.ralvavan.dp.reader.sdk.ReaderDataSource;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.widgets.sliding.SlidingPanel;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnotationBar extends Glasspane.PaneBar {

	/**
	 * Both are set only by the first createView; onStateChanged, isShown and onThemeChanged
	 * dereference them without checks, so createView must run first.
	 */
	private AnnotationBarImpl impl;
	private AnnotationPanelView barView;

	private AnnotationBarImpl createImpl(Context context, String docId, final AVEDocument document, final ReaderView readerView) {
		// The context must be a ReaderActivity, both here for the theme and later in
		// goToAnnotation.
		return new AnnotationBarImpl(context, document, ((ReaderActivity) context).getUserInterfaceTheme()) {
			@Override
			public void goToLocation(Location2 location) {
				readerView.resolveLocationIndices(location, true);
			}
		};
	}

	public AnnotationBar(Glasspane glasspane) {
		super(glasspane, 6, 0);
	}

	@Override
	@NonNull
	public View createView(@NonNull Context context, String docId, @NonNull AVEDocument document, List<PageMetadata> pageList, @NonNull ReaderView readerView) {
		// Builds the view only once; later calls return the same view and ignore their arguments.
		if (barView == null) {
			impl = createImpl(context, docId, document, readerView);
			barView = new AnnotationPanelView(context, impl);
			barView.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, StackLayout.StackLayoutParams.StackSide.CONTENT));
			// attach has to follow the panel's creation because it reads the panel's
			// annotationList and bookmarksGrid.
			impl.attach(barView);
			barView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
			barView.addPanelListener(new SlidingPanel.PanelListener() {
				@Override
				public void onPanelStateChanged(boolean open) {
					// Opening the panel dims the glasspane's other bars and closing it undims
					// them.
					getGlasspane().setBarsDimmed(open);
				}
			});
		}
		return barView;
	}

	@Override
	@NonNull
	public View getView2() {
		return barView;
	}

	@Override
	public void onVisibilityChanged2(boolean shown) {
		// Whatever the new visibility, the panel is closed and both adapters are detached.
		if (barView != null) {
			barView.setState(false);
			impl.detachAdapter();
		}
	}

	@Override
	public void onFullscreenChanged(boolean fullscreen) {
		if (barView != null) {
			// Reattaches on every fullscreen change, in either direction.
			impl.attachAdapter();
		}
	}

	@Override
	public void onStateChanged(boolean isOpen, boolean animation, Object tag) {
		super.onStateChanged(isOpen, animation, tag);
		barView.setOpened(isOpen, animation);
	}

	@Override
	public boolean isShown() {
		return barView.isShown();
	}

	@Override
	public void release() {
		super.release();
		if (impl != null) {
			impl.detach();
		}
	}

	@Override
	public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
		// The theme is read by the adapter's getView and by newly built RecyclerItems, so
		// notifying the adapter redraws bookmark rows in the new colors.
		impl.theme = theme;
		impl.adapter.notifyDataSetChanged();
		barView.getContentView().setBackgroundColor(theme.getPrimaryColor());
		barView.applyColors(theme.getPrimaryColor(), theme.getAccentColor(), theme.getDividerColor());
	}

	/**
	 * Keeps bookmarks in items, which backs the grid adapter, while other annotations live in the
	 * panel's annotationList. selectedItem acts as a toggle: the first path that meets an item
	 * stores it and acts on it, and the next path that meets an equal item clears it and skips the
	 * action.
	 */
	public abstract static class AnnotationBarImpl implements AnnotationBarImplementation, SwipeUndoControllerInterface {

		/**
		 * The adapter holds this same list object, so it is only ever edited in place.
		 */
		protected List<AnnotationItem> items = new ArrayList<>();
		protected AVEDocument document;

		protected AnnotationPanelView barView;

		protected AFGenAdapter<AnnotationItem> adapter;
		protected Context context;
		protected AnnotationItem selectedItem;
		protected UserInterfaceService.Theme theme;
		protected BookmarkItemView.OnAnnotationDataListener annotationDataListener;
		protected AnnotationManager.AnnotationListener annotationListener;

		/**
		 * Orders by section, then spread, then page, reversing the page difference for
		 * right-to-left documents; it returns 0 when an annotation is missing or either location
		 * is not a PagePositionLocation. Example: same section and spread, pages 4 and 5 give -1,
		 * which becomes 1 in a right-to-left document.
		 */
		final Comparator<AnnotationItem> positionComparator = new Comparator<AnnotationItem>() {

			@Override
			public int compare(AnnotationItem lhs, AnnotationItem rhs) {
				return comparePositions(lhs, rhs);
			}

			public int comparePositions(AnnotationItem lhs, AnnotationItem rhs) {
				int diff = 0;
				if ((lhs.getAnnotation() != null) && (rhs.getAnnotation() != null) &&
					(rhs.getAnnotation().getLocation() != null) &&
					(lhs.getAnnotation().getLocation() instanceof PagePositionLocation) &&
					(rhs.getAnnotation().getLocation() instanceof PagePositionLocation)) {

					PagePositionLocation lhsLocation = (PagePositionLocation) lhs.getAnnotation().getLocation();
					PagePositionLocation rhsLocation = (PagePositionLocation) rhs.getAnnotation().getLocation();
					diff = lhsLocation.getNumSection() - rhsLocation.getNumSection();
					if (diff == 0) {
						diff = lhsLocation.getNumSpread() - rhsLocation.getNumSpread();
					}
					if (diff == 0) {
						diff = lhsLocation.getNumPage() - rhsLocation.getNumPage();
						if (document.isRightToLeft()) {
							diff = -diff;
						}
					}
				}
				return diff;
			}

		};

		public AnnotationBarImpl(Context context, AVEDocument document, UserInterfaceService.Theme theme) {
			this.context = context;
			this.document = document;
			this.theme = theme;
		}

		void detachAdapter() {
			barView.annotationList.detachAdapter();
			barView.bookmarksGrid.setAdapter(null);
		}

		/**
		 * The grid adapter is restored only once createAdapter has built it.
		 */
		void attachAdapter() {
			barView.annotationList.attachAdapter();
			if (adapter != null) {
				barView.bookmarksGrid.setAdapter(adapter);
			}
		}

		/**
		 * Builds items off the main thread from every annotation getAllBookmarks returns, skipping
		 * those the factory turns into null; on the main thread each is wrapped in a RecyclerItem
		 * keyed by its annotation id with the current theme, replacing the list, and a null result
		 * clears it.
		 */
		private void reloadAnnotations() {
			new AsyncTask<Object, Object, List<AnnotationItem>>() {

				@Override
				protected List<AnnotationItem> doInBackground(Object[] params) {
					return loadAnnotationItems(params);
				}

				@Override
				protected void onPostExecute(List<AnnotationItem> items) {
					onItemsLoaded(items);
				}

				/**
				 * Creates the annotation items in the background.
				 *
				 * @param params
				 * 		The task parameters, not used.
				 * @return The list of annotation items.
				 */
				protected List<AnnotationItem> loadAnnotationItems(Object... params) {
					List<IAnnotation> annotations = document.getAnnotationManager().getAllBookmarks();
					List<AnnotationItem> items = new ArrayList<>();
					for (IAnnotation annotation : annotations) {
						AnnotationItem item = AnnotationItemFactory.create(context, document, annotation);
						if (item != null) {
							items.add(item);
						}
					}

					return items;
				}

				protected void onItemsLoaded(List<AnnotationItem> items) {
					super.onPostExecute(items);
					if (items != null) {
						List<RecyclerItem> recyclerItems = new ArrayList<>();
						for (AnnotationItem item : items) {
							recyclerItems.add(new RecyclerItem<>(item.getAnnotation()
								.getId(), item, 100, theme));
						}
						barView.annotationList.setItems(recyclerItems);
					} else {
						barView.annotationList.clearItems();
					}
				}

			}.execute();
		}

		/**
		 * Same background pattern for bookmarks, fetched with an empty location array; the result
		 * replaces items without sorting.
		 */
		private void reloadBookmarks() {
			new AsyncTask<Object, Object, List<AnnotationItem>>() {

				@Override
				protected List<AnnotationItem> doInBackground(Object[] params) {
					return loadBookmarkItems(params);
				}

				@Override
				protected void onPostExecute(List<AnnotationItem> items) {
					onBookmarksLoaded(items);
				}

				/**
				 * Loads the bookmarks in the background.
				 *
				 * @param params
				 * 		The task parameters, not used.
				 * @return The list of bookmarks.
				 */
				protected List<AnnotationItem> loadBookmarkItems(Object... params) {
					List<IAnnotation> bookmarks = document.getAnnotationManager().getBookmarks(new Location2[0]);
					List<AnnotationItem> items = new ArrayList<>();
					for (IAnnotation bookmark : bookmarks) {
						AnnotationItem item = AnnotationItemFactory.create(context, document, bookmark);
						if (item != null) {
							items.add(item);
						}
					}

					return items;
				}

				protected void onBookmarksLoaded(List<AnnotationItem> items) {
					super.onPostExecute(items);
					// The result replaces the current bookmarks unsorted, since sorting only
					// happens in onAnnotationChanged.
					if (items != null) {
						// clear plus addAll rather than reassignment, because the adapter was
						// built on this list instance.
						AnnotationBarImpl.this.items.clear();
						AnnotationBarImpl.this.items.addAll(items);
						adapter.notifyDataSetChanged();
					}
				}

			}.execute();
		}

		/**
		 * Registers an event-bus handler that deletes an annotation reported by a bookmark row. It
		 * also registers a manager listener that reloads both lists on load and applies single
		 * changes. detach unregisters both.
		 */
		public void attach(final AnnotationPanelView barView) {
			// The panel must be stored before bindSwipeController and createAdapter, which both
			// read its views.
			this.barView = barView;

			bindSwipeController();
			createAdapter();

			EventBus.getInstance()
				.register(BookmarkItemView.OnAnnotationDataListener.class, annotationDataListener = new BookmarkItemView.OnAnnotationDataListener() {
					@Override
					public void onAnnotationData(IAnnotation annotation) {
						document.getAnnotationManager().removeAnnotation(annotation);
					}
				});

			document.getAnnotationManager().addListener(annotationListener = new AnnotationManager.AnnotationListener() {
				@Override
				public void onLoaded() {
					// A load refreshes both lists from scratch.
					reloadAnnotations();
					reloadBookmarks();
				}

				@Override
				public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType change) {
					// Builds a fresh item for the changed annotation and ignores it if the factory
					// returns null; removals and updates rely on the list's and items' equality to
					// match the existing entry.
					AnnotationItem item = AnnotationItemFactory.create(context, document, annotation);
					if (item != null) {
						RecyclerItem recyclerItem = new RecyclerItem<>(item.getAnnotation()
							.getId(), item, 100, theme);
						if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) { // Comment or highlight
							if (change == AnnotationManager.ChangeType.Deleted) {
								// If an equal item was stored by a swipe, the stored item is
								// cleared and the row is left alone; otherwise the item is stored
								// and its row removed.
								if (selectedItem != null && item.equals(selectedItem)) {
									selectedItem = null; // reset selected item
								} else {
									selectedItem = item; // save item before removal in order to ignore change
									barView.annotationList.removeItem(recyclerItem);
								}
							} else if (change == AnnotationManager.ChangeType.New) {
								barView.annotationList.addItem(recyclerItem);
							} else if (change == AnnotationManager.ChangeType.Updated) {
								barView.annotationList.updateItem(recyclerItem);
							}

						} else {
							if (change == AnnotationManager.ChangeType.Deleted) {
								items.remove(item);
							} else if (change == AnnotationManager.ChangeType.New) {
								items.add(item);
							}
							// Re-sorting after every bookmark change keeps the grid in page order
							// after additions.
							Collections.sort(items, positionComparator);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}

		/**
		 * Unregisters what attach registered, so the closed reader's bar no longer hears them.
		 */
		void detach() {
			EventBus.getInstance().unregister(BookmarkItemView.OnAnnotationDataListener.class, annotationDataListener);
			document.getAnnotationManager().removeListener(annotationListener);
		}

		private void bindSwipeController() {
			// This impl is the list's swipe controller, allowing both directions at every
			// position.
			barView.annotationList.setSwipeUndoController(this);
		}

		private void createAdapter() {
			// Rows are BookmarkItemViews over items, recolored with the current theme each time
			// getView runs.
			adapter = new AFGenAdapter<AnnotationItem>(context, items, BookmarkItemView.class) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					convertView = super.getView(position, convertView, parent);
					((BookmarkItemView) convertView).setTextAndIconColor(theme.getTextColor(), theme.getAccentColor());
					return convertView;
				}
			};
			barView.bookmarksGrid.setAdapter(adapter);
		}

		@Override
		public boolean canSwipeLeft(int position) {
			return true;
		}

		@Override
		public boolean canSwipeRight(int position) {
			return true;
		}

		@Override
		public void onSwipedLeft(RecyclerView recyclerView, View view) {
			// Both swipe directions behave the same: the item is stored in selectedItem before the
			// manager removes its annotation, so onAnnotationChanged's Deleted branch, on
			// receiving an equal item, clears it instead of removing the row.
			if (view instanceof AnnotationItemView2) {
				AnnotationItem item = ((AnnotationItemView2) view).getData();

				if (selectedItem != null && item.equals(selectedItem)) {
					selectedItem = null; // reset selected item
				} else {
					selectedItem = item; // save item before removal in order to ignore change
					document.getAnnotationManager().removeAnnotation(item.getAnnotation());
				}
			}
		}

		@Override
		public void onSwipedRight(RecyclerView recyclerView, View view) {
			if (view instanceof AnnotationItemView2) {
				AnnotationItem item = ((AnnotationItemView2) view).getData();

				if (selectedItem != null && item.equals(selectedItem)) {
					selectedItem = null; // reset selected item
				} else {
					selectedItem = item; // save item before removal in order to ignore change
					document.getAnnotationManager().removeAnnotation(item.getAnnotation());
				}
			}
		}

		@Override
		public void onValidated(View view) {
			// nothing to do
		}

		@Override
		public void onUndone(View view) {
			// nothing to do
		}

		@Override
		public void onUndoDisplayed(View view) {
			// The view is cast without a check, and navigation goes through the panel's
			// implementation.
			AnnotationItemView2 itemView = (AnnotationItemView2) view;
			IAnnotation annotation = itemView.getData().getAnnotation();
			barView.getAnnotationBarImplementation().goToAnnotation(annotation);
		}

		@Override
		public void showMessage(String text) {
			// The text is applied as a filter on the annotation list.
			barView.annotationList.applyFilter(text);
		}

		@Override
		public void setQuickActionVisible(final boolean visible) {
			// The repository flag is set inside handle, so it changes only when the bus invokes
			// the handler for a listener.
			EventBus.getInstance()
				.dispatch(new EventHandler1<AnnotationActionController.VisibilityListener>(AnnotationActionController.VisibilityListener.class) {
					@Override
					public void handle(AnnotationActionController.VisibilityListener listener) {
						ScoreRepository.getInstance().setQuickActionVisible(visible);
						listener.onVisibilityChanged(visible);
					}
				});
		}

		@Override
		public boolean hasQuickAction() {
			// Reads the flag that setQuickActionVisible stores.
			return ScoreRepository.getInstance().isQuickActionVisible();
		}

		@Override
		public void goToAnnotation(IAnnotation annotation) {
			// Null is ignored. When the UI service is available it is told about the selection;
			// navigation then happens, and only non-bookmark annotations are opened in the
			// annotation controller.
			if (annotation != null) {
				UserInterfaceService uis = (UserInterfaceService) ((AVEReaderContext) context).getService(9);
				if (uis != null) {
					ReaderDataSource.DataItem dataItem = AnnotationUtils.toDataItem(((AVEReaderContext)context), annotation);
					uis.notifyItemSelected(dataItem, dataItem.getLocation());
				}
				goToLocation(annotation.getLocation());
				if (!annotation.getType()
					.equals(AnnotationTypeEnum.BOOKMARK)) {
					((ReaderActivity) context).getAnnotationController().openAnnotation(annotation);
				}
			}
		}

		@Override
		public void clearAnnotations() {
			// Delegates to the manager's syncAnnotations.
			document.getAnnotationManager().syncAnnotations();
		}

		/**
		 * Navigates to given location.
		 *
		 * @param location
		 * 		The location to navigate to.
		 */
		public abstract void goToLocation(Location2 location);
	}

	/**
	 * Actions available to the annotation bar.
	 */
	public interface AnnotationBarImplementation {

		/**
		 * Navigates to the given annotation.
		 *
		 * @param annotation
		 * 		The annotation.
		 */
		void goToAnnotation(IAnnotation annotation);

		/**
		 * Shows a message.
		 *
		 * @param text
		 * 		The message.
		 */
		void showMessage(String text);

		/**
		 * Shows or hides the quick action bar.
		 */
		void setQuickActionVisible(boolean visible);

		/**
		 * Returns whether the quick action bar is visible; AnnotationBarImpl reads this from
		 * ScoreRepository.
		 */
		boolean hasQuickAction();

		void clearAnnotations();
	}
}
