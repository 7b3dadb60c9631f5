/*
 * Checks how ReaderTrackingImpl turns the reader's events into the app's analytics events. Each
 * test opens a sample reader in a temporary folder and triggers one event: the browse bar shown, a
 * bookmark added and then removed, or a sound paused or started. It then either reads the hits
 * recorded in the tracker library's TRACKED list or builds the analytics event directly from a
 * captured reader item through track.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent.AnalyticsPropertyKeys;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.layoutelements.FileElementDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.FeatureCodes;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The reader's events, as its bus hands them to the app's tracking (ReaderTrackingImpl is listed
 * in event_bus_listener_classes), become the analytics events the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTrackingTest {

    /**
     * Gives each test a fresh folder for the sample reader's files, which JUnit removes after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the analytics event for one reader item the way the app's tracking would, without
     * sending it: a tracker is created for the item, given the reader as its context and asked for
     * the event, which is null for an item that is not tracked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DefaultAnalyticsEvent track(ReaderActivity reader, ReaderModel.ReaderItem item) throws Exception {
        ReaderTrackingImpl.EventTracker tracker = new ReaderTrackingImpl().createTracker(item);
        tracker.setContext(reader);
        return tracker.buildEvent(item);
    }

    @Test
    public void showingTheBrowseBarIsSentToTheAppsAnalyticsAsThePageMatrixOfTheIssue() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        // The user has opted in to analytics.
        AnalyticsSettingsView.setTrackingEnabled(true);
        org.piwik.sdk.e.TRACKED.clear();

        ((UserInterfaceService) reader.getService(9)).notifyVisibilityChanged(FeatureCodes.BROWSE_FEATURE, true);

        // Exactly one hit is expected, and it must carry the category, action and name built from
        // the title, the action and the current article and page.
        assertEquals(1, org.piwik.sdk.e.TRACKED.size());
        String hit = org.piwik.sdk.e.TRACKED.get(0);
        assertTrue(hit, hit.contains("e_c=ti_History_sample") && hit.contains("e_a=rd_showPageMatrix")
                && hit.contains("e_n=article_1/page_1"));
    }

    @Test
    public void bookmarkAddedThenRemovedIsTrackedAsAddedThenRemoved() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        AnnotationManager annotations = reader.getDocument().getAnnotationManager();

        // A bookmark at the start of the document; updateAnnotation stores it, and idling after
        // each change lets each event reach the listener before the next change.
        IAnnotation bookmark = annotations.createBookmark(new PagePositionLocation("mag", 0, 0, 0), "Welcome", null);
        annotations.updateAnnotation(bookmark);
        SampleReader.idle();
        annotations.removeAnnotation(bookmark);
        SampleReader.idle();

        // One reader item per change, mapped in order to the add action and then the remove
        // action.
        assertEquals(2, events.size());
        assertEquals("rd_addBookmark", track(reader, events.get(0)).getProperty(AnalyticsPropertyKeys.ACTION));
        assertEquals("rd_removeBookmark", track(reader, events.get(1)).getProperty(AnalyticsPropertyKeys.ACTION));
    }

    private static FileElementDescription sound() {
        FileElementDescription sound = new FileElementDescription();
        sound.setIdentifier("p2-sound");
        // The source's relative path becomes the event's URL, and its name is that path without
        // the extension.
        sound.setSource(new FileSource(Constants.FileSourceType.File, "audio/intro.mp3", "/issue/audio/intro.mp3"));
        return sound;
    }

    @Test
    public void pausedSoundIsTrackedAsListeningUnderItsFileName() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);

        // Dispatches the event for the sound element with 0.5 as its value, which the event
        // reports as the percentage played, "50.0".
        ReaderEvents.dispatchForElement(reader, 1062, sound(), 0.5f);

        DefaultAnalyticsEvent event = track(reader, events.get(0));
        assertEquals("rd_listenAudio", event.getProperty(AnalyticsPropertyKeys.ACTION));
        assertEquals("audio/intro", event.getProperty(AnalyticsPropertyKeys.NAME));
        assertEquals("audio/intro.mp3", event.getProperty(AnalyticsPropertyKeys.URL));
        assertEquals("50.0", event.getProperty("%played"));
        // Without a stat of its own, the element is named by its id.
        assertEquals("p2-sound", event.getProperty(AnalyticsPropertyKeys.STAT_IDENTIFIER));
    }

    @Test
    public void startedSoundIsNotTracked() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);

        // Dispatched with 0 as the value; one reader item still arrives, but no analytics event is
        // built for it, so track returns null.
        ReaderEvents.dispatchForElement(reader, 1061, sound(), 0f);

        assertEquals(1, events.size());
        assertNull(track(reader, events.get(0)));
    }
}
