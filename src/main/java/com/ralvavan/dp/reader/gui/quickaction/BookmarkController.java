/*
 * Keeps a QuickActionButton's checked state and flashes in step with whether the reader's current
 * page is bookmarked, and toggles that bookmark when the button is clicked. It listens to the
 * reader's scroll and container changes and to AnnotationManager events, and shows a toast when a
 * bookmark is added or removed. A reader event with the erased flag or of type 6 loads every
 * bookmark on a background thread. The bookmarks are then shown in a dialog grid, where picking
 * one moves the reader to its location.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.PageLabelUtils;
import com.ralvavan.events.EventBus;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController
{

    private AVEReaderContext readerContext;
    private AnnotationManager annotationManager;
    private QuickActionButton bookmarkPanel;
    private ReaderView reader;
    /**
     * Non-null from the start of a load until its dialog is shown; any trigger in that window is
     * ignored, so only one dialog is built per load.
     */
    private AsyncTask<Object, Object, List<AnnotationItem>> loadTask = null;
    /**
     * Kept so release can unregister the same instance it registered.
     */
    private ReaderEventListener readerEventListener;
    private AnnotationManager.AnnotationListener annotationListener;

    public BookmarkController(AVEReaderContext readerContext, AnnotationManager annotationManager, ReaderView readerView, QuickActionButton view)
    {
        this.readerContext = readerContext;

        bookmarkPanel = view;
        reader = readerView;
        this.annotationManager = annotationManager;

        EventBus.getInstance().register(ReaderEventListener.class, readerEventListener = new ReaderEventListener()
        {
            @Override
            public void onItemEvent(int type, Object value)
            {

            }

            // Only erased events or type 6 open the list, and only when no load is in flight;
            // reset and layoutcontext are not used.
            @Override
            public void onItemEventFlags(int type, boolean erased, boolean reset, Object layoutcontext)
            {

                // Load the bookmarks in the background, then show them in a dialog
                if ((erased || type == 6) && loadTask == null)
                {
                    // Raw AsyncTask: doInBackground runs loadItems off the UI thread and
                    // onPostExecute builds the dialog on the UI thread, which is why both
                    // overrides take Object and cast.
                    loadTask = new AsyncTask()
                    {
                        @Override
                        protected Object doInBackground(Object[] objects)
                        {
                            return loadItems(objects);
                        }

                        @Override
                        protected void onPostExecute(Object o)
                        {
                            showBookmarks((List<AnnotationItem>) o);
                        }

                        // Builds one item per bookmark returned for an empty location array.
                        // Bookmarks the factory cannot turn into an item (null) are dropped, so
                        // the list may be shorter than the bookmark set.
                        protected List<AnnotationItem> loadItems(Object... params)
                        {
                            List<AnnotationItem> dataItems = new ArrayList<>();

                            for (IAnnotation ant : annotationManager.getBookmarks(new Location2[0]))
                            {
                                AnnotationItem item = AnnotationItemFactory.create(reader.getContext(), reader.getAveDocument(), ant);
                                if (item != null)
                                    dataItems.add(item);
                            }

                            return dataItems;
                        }

                        // An empty list shows the empty layout in place of the grid, because that
                        // layout is set as the grid's empty view.
                        protected void showBookmarks(List<AnnotationItem> bookmarks)
                        {

                            final BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(readerContext, annotationManager, bookmarks,
                                    BookmarkItemView.class);

                            View bookmarksDialogView = View.inflate(readerContext, R.layout.afdpreader_layout_bookmarks_dialog, null);
                            GridView listBookmarks = (GridView) bookmarksDialogView.findViewById(R.id.list_bookmarks);

                            listBookmarks.setEmptyView(bookmarksDialogView.findViewById(R.id.empty_bookmarks_layout));
                            AlertDialog.Builder alert = new AlertDialog.Builder(readerContext);
                            alert.setView(bookmarksDialogView);
                            final AlertDialog dialog = alert.create();
                            listBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                                {
                                    // Reads the item through the adapter, so positions stay right
                                    // after rows have been deleted in the dialog; the reader then
                                    // jumps to the bookmark's location and the dialog closes.
                                    AnnotationItem annotationItem = (AnnotationItem)
                                            adapterView.getAdapter().getItem(i);
                                    IAnnotation annot = annotationItem.getAnnotation();
                                    reader.resolveLocationIndices(annot.getLocation());
                                    dialog.dismiss();
                                }
                            });
                            listBookmarks.setAdapter(bookmarkAdapter);
                            bookmarkAdapter.notifyDataSetChanged();
                            dialog.show();

                            // Cleared only after the dialog is shown, which re-arms the trigger
                            // for the next event.
                            loadTask = null;
                        }
                    };

                    // Started with no parameters; loadItems does not read them.
                    loadTask.execute();
                }
            }
        });

        // A load refreshes the checked state silently. A bookmark change also flashes and toasts:
        // New gives the bookmark message, Deleted the unbookmark message. Other annotation types
        // are ignored here.
        this.annotationManager.addListener(annotationListener = new AnnotationManager.AnnotationListener()
        {
            @Override
            public void onLoaded()
            {
                bookmarkPanel.setBookmarked(isCurrentPageBookmarked());
            }

            @Override
            public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType)
            {
                int message = -1;

                if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                {
                    bookmarkPanel.setBookmarked(isCurrentPageBookmarked());
                    bookmarkPanel.flash();

                    if (changeType == AnnotationManager.ChangeType.Deleted)
                        message = R.string.afdpreader_unbookmark_this_page;
                    else if (changeType == AnnotationManager.ChangeType.New)
                        message = R.string.afdpreader_bookmark_this_page;
                }

                if (message != -1)
                    Toast.makeText(reader.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        // Every scroll re-reads the bookmark state, but the button flashes only when the page
        // reached is bookmarked, so scrolling through unmarked pages does not pop it into view.
        this.reader.getGlobalListener().addContainerScrollListener(new ReaderGlobalListener.ContainerScrollListener()
        {
            @Override
            public void onContainerScroll(LayoutContainer container, int layoutId, int scroll)
            {
                boolean bookmarked = isCurrentPageBookmarked();
                bookmarkPanel.setBookmarked(isCurrentPageBookmarked());
                if (bookmarked)
                {
                    bookmarkPanel.flash();
                }
            }
        });

        // A container change updates the checked state without a flash.
        this.reader.getGlobalListener().addContainerListener(new ReaderGlobalListener.ContainerListener()
        {
            @Override
            public void onContainerChanged(LayoutContainer container)
            {
                bookmarkPanel.setBookmarked(isCurrentPageBookmarked());
            }
        });

        // Passes every location of the current page to PageLabelUtils. The toggle's own checked
        // state is overwritten by setBookmarked whenever the listeners above fire.
        this.bookmarkPanel.addListener(new QuickActionButton.ClickListener()
        {
            @Override
            public void onClicked()
            {
                PageLabelUtils.addAnnotationForLocations(annotationManager, reader.getCurrentPage().getLocations(), readerContext, reader);
            }
        });
    }

    /**
     * Unregisters the bus handler and the manager listener that the constructor registered, so a
     * closed reader's controller no longer hears them.
     */
    public void release()
    {
        EventBus.getInstance().unregister(ReaderEventListener.class, readerEventListener);
        annotationManager.removeListener(annotationListener);
    }

    /**
     * Looks up the current page's position location, so a current page must exist when this is
     * called.
     */
    public boolean isCurrentPageBookmarked()
    {
        return annotationManager.hasBookmark(reader.getCurrentPage().getPositionLocation());
    }
}
