/*
 * Supplies the reader's menu bar with three bookmark controls on request and keeps the bookmark
 * toggle's checked state in step with the current page. The constructor registers listeners on the
 * document's annotation manager and on the reader's global listener. On load, on a bookmark
 * change, on scroll or on a container change, each one checks again whether the current page's
 * position location holds a bookmark. createMenuItem sends ids 11, 12 and 13 to builders that
 * inflate a view and attach a click handler, and each result is kept in createdViews. The
 * listeners only touch the toggle once id 11 has been built.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.annotations.AnnotationJsonHelper;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.PageLabelUtils;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating GUI elements related to reader bookmarks.
 */
public class BookmarkMenuFactory implements MenuBar.CreateMenuItemListener {

    /**
     * Set only when menu id 11 is built, so it is null before that; this is why every listener
     * checks it before updating.
     */
    private ToggleButton bookmarkToggle;
    private ReaderView reader = null;
    private String documentId = null;
    private ReaderGlobalListener globalListener = null;
    private static BookmarkMenuFactory instance;
    /**
     * Collects every view returned by buildMenuItem, including a null toggle when no page was
     * current.
     */
    private List<View> createdViews = new ArrayList<View>();
    private AVEReaderContext aveContext;
    private AnnotationManager bookmarkManager;

    public BookmarkMenuFactory(AVEReaderContext aveContext, final ReaderView reader, String documentId) {
        this.aveContext = aveContext;
        this.reader = reader;
        this.documentId = documentId;
        this.globalListener = reader.getGlobalListener();

        // isCurrentPageBookmarked queries this manager, and the click handlers and NotesActivity
        // receive it, so all controls act on the annotations of one document.
        bookmarkManager = reader.getAveDocument().getAnnotationManager();

        bookmarkManager.addListener(new AnnotationManager.AnnotationListener() {
            @Override
            public void onLoaded() {
                if (bookmarkToggle != null) {
                    bookmarkToggle.setChecked(isCurrentPageBookmarked());
                }
            }

            @Override
            public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
                // Changes to other annotation types leave the toggle alone.
                if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                    if (bookmarkToggle != null) {
                        bookmarkToggle.setChecked(isCurrentPageBookmarked());
                    }
                }
            }
        });

        // Scrolling can bring another page into view, so the toggle is checked again on every
        // scroll event.
        globalListener.addContainerScrollListener(new ReaderGlobalListener.ContainerScrollListener() {
            @Override
            public void onContainerScroll(LayoutContainer container, int scrollX, int scrollY) {
                if (bookmarkToggle != null) {
                    bookmarkToggle.setChecked(isCurrentPageBookmarked());
                }
            }
        });

        reader.getGlobalListener().addContainerListener(new ReaderGlobalListener.ContainerListener() {

            @Override
            public void onContainerChanged(LayoutContainer container) {
                if (bookmarkToggle != null) {
                    bookmarkToggle.setChecked(isCurrentPageBookmarked());
                }
            }
        });
    }

    private boolean isCurrentPageBookmarked() {
        // Requires a current page, because reader.getCurrentPage() is dereferenced directly here.
        return bookmarkManager.hasBookmark(this.reader.getCurrentPage().getPositionLocation());
    }

    // menu ids: 11 bookmark toggle, 12 bookmark note button, 13 show bookmarks button
    @Override
    public View createMenuItem(int menuId) {
        // Any other id yields null, which tells the caller that this factory builds no item for
        // it.
        if (11 == menuId || 12 == menuId || 13 == menuId) {
            return this.buildMenuItem(menuId);
        }
        return null;
    }

    private View buildMenuItem(int menuId) {
        View view = null;
        if (11 == menuId) {
            // Stored in the field as well as returned so the listeners above can refresh it later;
            // a second request for id 11 replaces the tracked toggle.
            bookmarkToggle = createBookmarkToggle();
            view = bookmarkToggle;
        } else if (12 == menuId) {
            view = createBookmarkNoteButton();
        } else if (13 == menuId) {
            view = createShowBookmarksButton();
        }
        createdViews.add(view);
        return view;
    }

    public ToggleButton createBookmarkToggle() {
        // With no current page there is no location to test, so no toggle is built and
        // buildMenuItem records null.
        if (reader.getCurrentPage() == null) {
            return null;
        }

        ToggleButton bookmarkToggle = (ToggleButton) ((LayoutInflater) reader.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.afdpreader_bookmark_toggle, null);

        // The initial state reflects the page shown now; later changes come from the constructor's
        // listeners.
        bookmarkToggle.setChecked(bookmarkManager.hasBookmark(reader.getCurrentPage().getPositionLocation()));

        bookmarkToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes every location of the current page, not only its position location; the
                // toggle's checked state is set again by the annotation listener whenever the
                // manager reports a bookmark change.
                PageLabelUtils.addAnnotationForLocations(bookmarkManager, reader.getCurrentPage().getLocations(), aveContext, reader);
            }
        });

        return bookmarkToggle;
    }

    public View createBookmarkNoteButton() {
        LayoutInflater inflater = (LayoutInflater) reader.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bookmarkNoteToggle = inflater.inflate(R.layout.afdpreader_bookmarknote_toggle, null);
        bookmarkNoteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the notes screen with a null annotation, unlike openAnnotationNote, which
                // passes an existing one.
                NotesActivity.start(aveContext, bookmarkManager, reader.getCurrentPage(), 0, null, AnnotationJsonHelper.getPageInfoJson(reader));
            }
        });

        return bookmarkNoteToggle;
    }

    public Button createShowBookmarksButton() {
        LayoutInflater inflater = (LayoutInflater) reader.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Button showBookmarksButton = (Button) inflater.inflate(R.layout.afdpreader_show_bookmarks, null);
        showBookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instead of opening a view directly, dispatches item event 6 to
                // ReaderEventListener handlers through the shared EventBus.
                EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
                    @Override
                    public void handle(ReaderEventListener eventListener) {
                        eventListener.onItemEvent(6, null);
                    }
                });

            }
        });
        return showBookmarksButton;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void openAnnotationNote(IAnnotation annotation) {
        // Opens the notes screen for an existing annotation, passing the current page and its
        // page-info JSON in the same way as the note button.
        NotesActivity.start(aveContext, bookmarkManager, reader.getCurrentPage(), 0, annotation, AnnotationJsonHelper.getPageInfoJson(reader));
    }
}
