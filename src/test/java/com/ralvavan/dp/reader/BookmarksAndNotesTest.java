/*
 * Tests how bookmarks and notes are kept and shown. Some tests build an AnnotationManager directly
 * over the annotations database and reopen it to check what was stored. Others open a reader,
 * click its bookmark and note buttons, and inspect the panels and the notes screen that result.
 * AsyncTask work runs inline, and the main looper is idled so that posted callbacks finish before
 * later steps read their results. Two tests close a reader, then dispatch events on the shared
 * EventBus to check that the closed reader no longer acts on them.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.gui.browsebar.AnnotationBrowseBar;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import es.rba.historianationalgeographic.android.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Bookmarks and notes of an issue: in the issue read from its detail, the quick-action bookmark
 * button, the bookmarks panel of the bars' menu and the notes screen of the note button; the
 * reader's annotation manager over its annotation database. A reader closed takes its bookmarks
 * panel and its gui's quick-action bookmark button off the bus and its annotation manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class BookmarksAndNotesTest {

    /**
     * Each test gets a fresh folder, which JUnit deletes afterwards; it holds the copies of the
     * sample issue that the reader tests open.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set before every test, because openManager needs it.
     */
    private Context context;

    @Before
    public void runTasksAtOnce() {
        context = RuntimeEnvironment.getApplication();
        // Runs every AsyncTask command on the calling thread as soon as it is submitted, so
        // database work started by the manager finishes inside the call that started it. Otherwise
        // assertions could run before that work.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Each call builds a new manager over a new database helper on the same application context.
     * The tests rely on a later call reading what an earlier manager wrote.
     */
    private AnnotationManager openManager() {
        AnnotationManager manager = new AnnotationManager(context, null, "sample", "reader@example.com", "mag",
                new AnnotationRepositoryProvider(new AnnotationsDatabaseHelper(context)), false);
        // Runs the callbacks the manager posted while loading, so the returned manager already
        // reports isLoaded, as the first test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void bookmarkOfAPageIsKeptForTheNextReadingAndCanBeRemoved() {
        AnnotationManager manager = openManager();
        assertTrue(manager.isLoaded());
        PagePositionLocation page = new PagePositionLocation("mag", 0, 1, 0);

        manager.updateAnnotation(manager.createBookmark(page, "A picture of the sea", null));
        // A note is added on the same location, so the later count of exactly one bookmark shows
        // that notes are not counted among the bookmarks.
        manager.updateAnnotation(manager.createNote(page, "Sea", "Blue and calm", null));
        shadowOf(Looper.getMainLooper()).idle();

        // A second manager answers from storage rather than from the first one's memory, which
        // proves the bookmark persisted.
        AnnotationManager reopened = openManager();
        IAnnotation bookmark = reopened.getBookmark(page);
        assertEquals("A picture of the sea", bookmark.getTitle());
        assertEquals(1, reopened.getAllBookmarks().size());

        reopened.removeAnnotation(bookmark);
        shadowOf(Looper.getMainLooper()).idle();
        // A third manager confirms that the removal reached storage, not just the reopened
        // manager's state.
        assertNull(openManager().getBookmark(page));
    }

    @Test
    public void bookmarkButtonMarksThePageTheBarsListItAndTheNoteButtonKeepsANote() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(), "NOTES-0006");
        AnnotationManager annotations = reader.getDocument().getAnnotationManager();

        // The quick action's bookmark button marks the page shown.
        CheckBox bookmark = reader.findViewById(R.id.button_bookmark);
        // The click goes through the CheckBox listener; settle then lets the reader finish the
        // resulting work before the checks.
        bookmark.performClick();
        SampleReader.settle(reader);
        assertTrue(bookmark.isChecked());
        // The check uses the current page's position location, the same key the button's bookmark
        // is expected under.
        assertTrue(annotations.hasBookmark(reader.getReaderView().getCurrentPage().getPositionLocation()));

        // The bars' menu shows the bookmarks panel, which lists it.
        SampleReader.tap(reader, 0.5f, 0.5f);
        // The earlier tap shows the bars; chooseMenuItem finds the menu bar, opens its popup and
        // runs the item whose title matches.
        ReadIssueTest.chooseMenuItem(reader, reader.getString(R.string.afdpreadermodel_menubar_item_showbookmarks));
        AnnotationBrowseBar panel = ReaderScreen.find(reader, AnnotationBrowseBar.class);
        assertTrue(panel.isShown());
        // One cell is expected in the panel's grid, for the single bookmark just made.
        assertEquals(1, ReaderScreen.find(panel, GridView.class).getAdapter().getCount());

        // The quick action's note button opens the notes screen, on the new note's details.
        reader.findViewById(R.id.button_create_note).performClick();
        // Robolectric only records the started intent, so the test builds the NotesActivity itself
        // from that intent.
        Intent notes = shadowOf(reader).getNextStartedActivity();
        ActivityController<NotesActivity> screen = Robolectric.buildActivity(NotesActivity.class, notes).setup();
        ((EditText) screen.get().findViewById(R.id.note_title)).setText("Sea");
        ((EditText) screen.get().findViewById(R.id.note_text)).setText("Blue and calm");
        // The note is expected to be stored as the screen goes through pause, stop and destroy.
        // The idle lets that storage finish before the manager is read.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The lookup uses the reader view's id with zero indices, the location where the new note
        // is expected.
        List<IAnnotation> saved = annotations.getNotes(new PagePositionLocation(reader.getReaderView().getReaderId(), 0, 0, 0));
        assertEquals(1, saved.size());
        assertEquals("Sea", saved.get(0).getTitle());

        // The show-notes button opens the screen on the page's list, which holds the note.
        reader.findViewById(R.id.button_show_notes).performClick();
        // The show-notes button starts a second NotesActivity, which is built the same way from
        // its recorded intent.
        NotesActivity list = Robolectric.buildActivity(NotesActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        GenericRecyclerAdapter<?> items = (GenericRecyclerAdapter<?>) ReaderScreen.find(
                list.findViewById(R.id.list_notes_annotations), RecyclerView.class).getAdapter();
        assertEquals(1, items.getItemCount());
        // The adapter's items field is read directly to get the annotation behind the first row.
        assertEquals("Sea", ((IAnnotation) items.items.get(0).getData()).getTitle());
    }

    @Test
    public void aClosedReadersBookmarksPanelNoLongerTakesTheDeletionsOfBookmarkRows() throws Exception {
        // An empty Bundle opens the reader with no extra options.
        assertClosedReaderKeepsABookmarkThatARowReports(folder.newFolder(), new Bundle());
    }

    /**
     * Opens the sample reader with the given options, bookmarks its page and closes it; a bookmark
     * row deleted in a reader opened later then reports that bookmark on the bus, which the closed
     * reader's bars no longer take.
     */
    public static void assertClosedReaderKeepsABookmarkThatARowReports(File folder, Bundle options) throws Exception {
        ActivityController<ReaderActivity> controller = SampleReader.start(folder, options);
        ReaderActivity reader = controller.get();
        AnnotationManager annotations = reader.getDocument().getAnnotationManager();
        PagePositionLocation page = reader.getReaderView().getCurrentPage().getPositionLocation();
        ((CheckBox) reader.findViewById(R.id.button_bookmark)).performClick();
        SampleReader.settle(reader);
        final IAnnotation bookmark = annotations.getBookmark(page);
        // Closing the reader must take its listeners off the bus. The dispatch below then reaches
        // only the listeners that are still registered.
        controller.pause().stop().destroy();

        // The handler is invoked for each listener registered for OnAnnotationDataListener,
        // passing it the bookmark as the deleted row's data.
        EventBus.getInstance().dispatch(new EventHandler1<BookmarkItemView.OnAnnotationDataListener>(BookmarkItemView.OnAnnotationDataListener.class) {
            @Override
            public void handle(BookmarkItemView.OnAnnotationDataListener listener) {
                listener.onAnnotationData(bookmark);
            }
        });

        // The bookmark is still stored, so no listener left by the closed reader removed it.
        assertTrue(annotations.hasBookmark(page));
    }

    @Test
    public void aClosedReadersQuickActionBookmarkButtonNoLongerOpensItsBookmarksDialog() throws Exception {
        // An issue whose gui.xml places the quick-action bookmark button.
        File issue = SampleIssue.copyTo(folder.getRoot());
        File gui = new File(issue, "gui.xml");
        // Inserts a bookmarkNote block just before the closing gui tag, so that the reader built
        // from this copy places the quick-action bookmark button.
        FileUtils.writeStringToFile(gui, FileUtils.readFileToString(gui, StandardCharsets.UTF_8).replace("</gui>",
                "<bookmarkNote><bookmark><quickActionButton enableImage=\"images/photo.png\" disableImage=\"images/photo.png\""
                        + " width=\"44\" height=\"44\"/></bookmark></bookmarkNote></gui>"), StandardCharsets.UTF_8);
        ActivityController<ReaderActivity> controller = SampleReader.startCopied(issue, new Bundle());
        openBookmarksAction();
        // Shown dialogs accumulate during the test, so exactly one here means the open reader
        // answered the event with its dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        controller.pause().stop().destroy();
        openBookmarksAction();
        // Still one after the second event, so the destroyed reader showed no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The bus event of a reader's open-bookmarks action.
     */
    private static void openBookmarksAction() {
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener listener) {
                listener.onItemEventFlags(6, true, true, null);
            }
        });
        // Idling lets any dialog that a listener posted be shown before the test counts the
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarksOfOtherPagesAreNotFoundOnThisPage() {
        AnnotationManager manager = openManager();
        // No idle is needed here: the lookups below go through this same manager.
        manager.updateAnnotation(manager.createBookmark(new PagePositionLocation("mag", 1, 0, 0), "Read more", null));

        // A location differing from the bookmark's yields null, while the exact location finds the
        // single bookmark.
        assertNull(manager.getBookmark(new PagePositionLocation("mag", 0, 0, 0)));
        assertEquals(1, manager.getBookmarks(new PagePositionLocation("mag", 1, 0, 0)).size());
    }
}
