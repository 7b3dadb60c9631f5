/*
 * Builds a full-screen sliding panel that shows a notes list and a bookmarks grid for one
 * document. AnnotationBarImpl owns the two item lists, their adapters, and the listeners that keep
 * them in sync. createView builds the impl and the panel once, and setPanel wires the adapters,
 * the manager listener, the bus handler, swipe-to-delete and a reload on every panel open.
 * reloadAnnotations replaces both lists from background tasks. Manager change events then add,
 * remove or re-sort single items on the UI thread. release calls detach to drop the registrations
 * made in setPanel.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.AnnotationActionController;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationListAdapter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.widgets.sliding.SlidingPanel;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @deprecated
 */
@Deprecated
public class OldAnnotationBar extends Glasspane.PaneBar {

    // Views
    private AnnotationsPanel slidingPanel;
    // ViewModels
    private AnnotationBarImpl barImpl;

    public OldAnnotationBar(Glasspane glasspane) {
        super(glasspane, 6, 0);
    }

    /**
     * Only the first call builds anything. Later calls return the cached panel and ignore their
     * arguments.
     */
    @NonNull
    @Override
    public View createView(@NonNull Context context, String issue, @NonNull AVEDocument document,
                           @Nullable List<PageMetadata> pagesMetaData, @NonNull ReaderView reader) {
        if (slidingPanel == null) {
            barImpl = createBarImpl(context, issue, document, reader);
            slidingPanel = new AnnotationsPanel(context, barImpl);
            slidingPanel.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, StackLayout.StackLayoutParams.StackSide.CONTENT));
            // Must follow panel construction, because setPanel installs adapters on the panel's
            // notesList and bookmarksGrid and registers the listeners that fill them.
            barImpl.setPanel(slidingPanel);
            // Uses the glasspane's shared minimum so this panel's content width matches other
            // sliding panels.
            slidingPanel.setContentViewMinimumWidth(
                    getGlasspane().getMinSlidingPanelSize());
        }
        return slidingPanel;
    }

    @Override
    @NonNull
    public View getView2() {
        return slidingPanel;
    }

    /**
     * Closes the panel and detaches both adapters whenever visibility changes. The lists are kept,
     * so showAdapters can reattach them unchanged.
     */
    @Override
    public void onVisibilityChanged2(boolean visible) {
        if (slidingPanel != null) {
            slidingPanel.setState(false);
            barImpl.clearAdapters();
        }
    }

    /**
     * Reattaches the adapters that onVisibilityChanged2 cleared. showAdapters does nothing if
     * setPanel never created them.
     */
    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        if (slidingPanel != null) {
            barImpl.showAdapters();
        }
    }

    /**
     * This method, isShown and onThemeChanged all assume createView has already run.
     */
    @Override
    public void onStateChanged(boolean visible, boolean fullscreen, Object parameter) {
        super.onStateChanged(visible, fullscreen, parameter);
        slidingPanel.setOpened(visible, fullscreen);
    }

    @Override
    public boolean isShown() {
        return slidingPanel.isShown();
    }

    /**
     * The null check lets release run even when createView was never called.
     */
    @Override
    public void release() {
        super.release();
        if (barImpl != null) {
            barImpl.detach();
        }
    }

    /**
     * Colors the content view with the theme's primary color and passes both the primary and
     * accent colors to the panel.
     */
    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        slidingPanel.getContentView().setBackgroundColor(theme.getPrimaryColor());
        slidingPanel.applyColors(theme.getPrimaryColor(), theme.getAccentColor());
    }

    /**
     * Supplies the one abstract piece of AnnotationBarImpl, routing selection to the reader with
     * true as the second argument. The colors are taken from the glasspane's reader theme at
     * creation time.
     */
    private AnnotationBarImpl createBarImpl(final Context context, final String issue, final AVEDocument document,
                                            final ReaderView reader) {
        return new AnnotationBarImpl(context, document, getGlasspane().getReaderTheme()) {
            @Override
            public void navigateTo(Location2 location) {
                reader.resolveLocationIndices(location, true);
            }
        };
    }

    /**
     * Holds the state behind the panel. The two lists are the adapters' backing data, so they are
     * changed in place and never reassigned. A panel must be set through setPanel before the
     * clearAdapters, showAdapters, reloadAnnotations or listener paths are used.
     */
    public abstract static class AnnotationBarImpl implements AnnotationBarController {

        protected AFGenAdapter<AnnotationItem> bookmarkAdapter;
        protected AnnotationListAdapter annotationAdapter;
        protected AnnotationsPanel panel;
        /**
         * Backing data for the notes list adapter, filled by the first reload task and by
         * non-bookmark change events.
         */
        protected List<AnnotationItem> annotationItems = new ArrayList<>();
        /**
         * Backing data for the bookmarks grid adapter, filled by the second reload task and by
         * bookmark change events.
         */
        protected List<AnnotationItem> bookmarkItems = new ArrayList<>();
        protected Context context;
        protected AVEDocument document;
        protected int backgroundColor;
        protected int textColor;
        /**
         * Kept so detach can unregister the same handler instance from the event bus.
         */
        protected BookmarkItemView.OnAnnotationDataListener annotationDataListener;
        /**
         * Kept so detach can remove the same listener instance from the annotation manager.
         */
        protected AnnotationManager.AnnotationListener annotationListener;

        public AnnotationBarImpl(Context context, AVEDocument document, @ColorInt int backgroundColor,
                                 @ColorInt int textColor) {
            this.context = context;
            this.document = document;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        /**
         * Maps the theme's primary color to the background and its accent color to the text and
         * icon color.
         */
        public AnnotationBarImpl(Context context, AVEDocument document, @NonNull UserInterfaceService.Theme theme) {
            this(context, document, theme.getPrimaryColor(), theme.getAccentColor());
        }

        /**
         * Null adapters leave both views empty while the items stay in memory.
         */
        void clearAdapters() {
            panel.notesList.setAdapter(null);
            panel.bookmarksGrid.setAdapter(null);
        }

        /**
         * Checks only annotationAdapter, because setPanel assigns both adapters together.
         */
        void showAdapters() {
            if (annotationAdapter != null) {
                panel.notesList.setAdapter(annotationAdapter);
                panel.bookmarksGrid.setAdapter(bookmarkAdapter);
            }
        }

        /**
         * Starts two independent AsyncTasks. Each loads on a background thread and writes its own
         * list in onPostExecute on the UI thread, so the two lists may refresh in either order.
         */
        public void reloadAnnotations() {
            new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    return loadItems(params);
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> result) {
                    showItems(result);
                }

                protected List<AnnotationItem> loadItems(Object... params) {
                    // This task fills the notes list from getAllBookmarks.
                    List<IAnnotation> items = document.getAnnotationManager().getAllBookmarks();
                    List<AnnotationItem> annotationItems = new ArrayList<>();
                    for (IAnnotation annotation : items) {
                        AnnotationItem annotationItem = AnnotationItemFactory.create(context, document, annotation);
                        // Annotations the factory cannot turn into an item are dropped rather than
                        // shown as blank rows.
                        if (annotationItem != null) {
                            annotationItems.add(annotationItem);
                        }
                    }
                    return annotationItems;
                }

                protected void showItems(List<AnnotationItem> items) {
                    super.onPostExecute(items);
                    // A null result leaves the previous notes in place.
                    if (items != null) {
                        // Cleared and refilled in place, because the adapter was built around this
                        // same list instance in setPanel.
                        annotationItems.clear();
                        annotationItems.addAll(items);
                        annotationAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();

            new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    return loadItems(params);
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> result) {
                    showItems(result);
                }

                protected List<AnnotationItem> loadItems(Object... params) {
                    // This task fills the grid from getBookmarks, passing an empty location array.
                    List<IAnnotation> items = document.getAnnotationManager().getBookmarks(new Location2[0]);
                    List<AnnotationItem> annotationItems = new ArrayList<>();
                    for (IAnnotation annotation : items) {
                        AnnotationItem annotationItem = AnnotationItemFactory.create(context, document, annotation);
                        if (annotationItem != null) {
                            annotationItems.add(annotationItem);
                        }
                    }
                    return annotationItems;
                }

                protected void showItems(List<AnnotationItem> items) {
                    super.onPostExecute(items);
                    // Same rule as the notes task: a null result keeps the current bookmarks.
                    if (items != null) {
                        bookmarkItems.clear();
                        bookmarkItems.addAll(items);
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }

        /**
         * Call once per impl. It builds both adapters over the shared lists, attaches them, and
         * registers the bus handler and the manager listener that detach later removes. It also
         * adds swipe-to-delete on the notes list and a reload each time the panel opens.
         */
        public void setPanel(AnnotationsPanel panel) {
            this.panel = panel;
            // Each row is recolored after the base adapter binds it, so recycled views also pick
            // up the impl's colors.
            annotationAdapter = new AnnotationListAdapter(context, annotationItems, AnnotationItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    AnnotationItemView itemView = (AnnotationItemView) view;
                    itemView.setTextAndIconColor(backgroundColor, textColor);
                    return view;
                }
            };
            bookmarkAdapter = new AFGenAdapter<AnnotationItem>(context, bookmarkItems, BookmarkItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    BookmarkItemView itemView = (BookmarkItemView) view;
                    itemView.setTextAndIconColor(backgroundColor, textColor);
                    return view;
                }
            };
            this.panel.notesList.setAdapter(annotationAdapter);
            this.panel.bookmarksGrid.setAdapter(bookmarkAdapter);
            // Any OnAnnotationDataListener event on the bus deletes that annotation through the
            // document's manager.
            EventBus.getInstance().register(BookmarkItemView.OnAnnotationDataListener.class,
                    annotationDataListener = new BookmarkItemView.OnAnnotationDataListener() {
                        @Override
                        public void onAnnotationData(IAnnotation annotation) {
                            document.getAnnotationManager().removeAnnotation(annotation);
                        }
                    });

            // Orders items by section, then spread, then page. For example, section 1 spread 2
            // page 0 against section 1 spread 2 page 1 gives -1. In a right-to-left document this
            // becomes 1, so the later page sorts first.
            final Comparator<AnnotationItem> comparator = new Comparator<AnnotationItem>() {

                @Override
                public int compare(AnnotationItem lhs, AnnotationItem rhs) {
                    int diff = 0;
                    // If either item lacks a PagePositionLocation, the pair compares as equal and
                    // keeps its relative order. instanceof also rejects a null left location.
                    if (lhs.getAnnotation() != null && rhs.getAnnotation() != null &&
                            rhs.getAnnotation().getLocation() != null &&
                            lhs.getAnnotation().getLocation() instanceof PagePositionLocation &&
                            rhs.getAnnotation().getLocation() instanceof PagePositionLocation) {

                        PagePositionLocation l = (PagePositionLocation) lhs.getAnnotation().getLocation();
                        PagePositionLocation r = (PagePositionLocation) rhs.getAnnotation().getLocation();
                        diff = l.getNumSection() - r.getNumSection();
                        if (diff == 0) {
                            diff = l.getNumSpread() - r.getNumSpread();
                        }
                        if (diff == 0) {
                            diff = l.getNumPage() - r.getNumPage();
                            // Only the page step is flipped. Sections and spreads keep ascending
                            // order even in right-to-left documents.
                            if (document.isRightToLeft()) {
                                diff *= -1;
                            }
                        }
                    }
                    return diff;
                }
            };
            // Handles both a full reload on load and single-item updates. Each update is sorted
            // with the comparator and then announced to the matching adapter.
            document.getAnnotationManager().addListener(annotationListener = new AnnotationManager.AnnotationListener() {
                @Override
                public void onLoaded() {
                    reloadAnnotations();
                }

                @Override
                public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
                    // A fresh item is built for each event, and events the factory cannot map are
                    // ignored.
                    AnnotationItem item = AnnotationItemFactory.create(context, document, annotation);
                    if (item == null) {
                        return;
                    }
                    if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                        if (changeType == AnnotationManager.ChangeType.Deleted) {
                            // remove(Object) uses equals, so the stored entry is found only if
                            // AnnotationItem equality matches this new instance.
                            annotationItems.remove(item);
                        } else if (changeType == AnnotationManager.ChangeType.New) {
                            annotationItems.add(item);
                        } else if (changeType == AnnotationManager.ChangeType.Updated){
                            // An update is a remove followed by an add. The sort below then moves
                            // the new copy back into position.
                            annotationItems.remove(item);
                            annotationItems.add(item);
                        }
                        Collections.sort(annotationItems, comparator);
                        annotationAdapter.notifyDataSetChanged();
                    } else {
                        if (changeType == AnnotationManager.ChangeType.Deleted) {
                            bookmarkItems.remove(item);
                        } else if (changeType == AnnotationManager.ChangeType.New) {
                            bookmarkItems.add(item);
                        }
                        // Bookmarks handle only Deleted and New. An Updated bookmark event just
                        // re-sorts the existing list.
                        Collections.sort(bookmarkItems, comparator);
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Every row can be swiped away, and the dismissal is sent to the annotation manager.
            this.panel.notesList.setOnTouchListener(new SwipeDismissListViewTouchListener(this.panel.notesList,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            // Only the first position in the array is acted on. annotationItems is
                            // not edited here; it changes only through the manager listener's
                            // onAnnotationChanged.
                            AnnotationItem item = annotationItems.get(reverseSortedPositions[0]);
                            document.getAnnotationManager().removeAnnotation(item.getAnnotation());
                            annotationAdapter.notifyDataSetChanged();
                        }
                    }));
            // Each open of the panel triggers a full reload. Closing the panel does nothing here.
            this.panel.addSlidingStateListener(new SlidingPanel.SlidingStateListener() {
                @Override
                public void onStateChanged(boolean open) {
                    if (open) {
                        reloadAnnotations();
                    }
                }
            });
        }

        /**
         * Unregisters the bus handler and the manager listener that setPanel registered, so a
         * closed reader's panel no longer hears them.
         */
        public void detach() {
            EventBus.getInstance().unregister(BookmarkItemView.OnAnnotationDataListener.class, annotationDataListener);
            document.getAnnotationManager().removeListener(annotationListener);
        }

        /**
         * Goes through the adapter's Filter, which filters off the UI thread and publishes the
         * result back to the list.
         */
        @Override
        public void filterAnnotations(String annotation) {
            annotationAdapter.getFilter().filter(annotation);
        }

        /**
         * The quick-action flag is written inside the handler, so it changes only when at least
         * one VisibilityListener receives the dispatch.
         */
        @Override
        public void setEditMode(final boolean editMode) {
            EventBus.getInstance().dispatch(
                    new EventHandler1<AnnotationActionController.VisibilityListener>(
                            AnnotationActionController.VisibilityListener.class) {
                        @Override
                        public void handle(AnnotationActionController.VisibilityListener object) {
                            ScoreRepository.getInstance().setQuickActionEnabled(editMode);
                            object.onVisibilityChanged(editMode);
                        }
                    });
        }

        @Override
        public boolean isQuickActionEnabled() {
            return ScoreRepository.getInstance().isQuickActionEnabled();
        }

        /**
         * A null annotation is ignored. Every other annotation navigates first, and non-bookmarks
         * are then opened in the activity's annotation controller.
         */
        @Override
        public void selectAnnotation(IAnnotation annotation) {
            if (annotation != null) {
                navigateTo(annotation.getLocation());
                // The context must be a ReaderActivity, or the cast throws ClassCastException.
                if (!annotation.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                    ((ReaderActivity) context).getAnnotationController().openAnnotation(annotation);
                }
            }
        }

        /**
         * Subclasses decide how a location is shown. createBarImpl forwards it to the reader.
         */
        public abstract void navigateTo(Location2 location);

        /**
         * Removes everything through the document's manager. The lists here are not cleared
         * directly.
         */
        @Override
        public void clearAllAnnotations() {
            document.getAnnotationManager().removeAll();
        }
    }

    /**
     * The operations the panel can request; AnnotationBarImpl implements them and is handed to
     * AnnotationsPanel when it is built.
     */
    public interface AnnotationBarController {
        void selectAnnotation(IAnnotation annotation);

        void filterAnnotations(String annotation);

        void setEditMode(boolean editMode);

        boolean isQuickActionEnabled();

        void clearAllAnnotations();

        void reloadAnnotations();
    }
}
