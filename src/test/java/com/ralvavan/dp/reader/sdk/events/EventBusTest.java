/*
 * Robolectric tests drive a sample reader and check which reader items its event bus hands on. One
 * test shadows ReaderTrackingImpl so that each item passed to its handle method is recorded in a
 * static list and then forwarded to the real method; it then opens and closes the reader and
 * checks the recorded sequence. The other two tests call the bus's location and highlight
 * callbacks directly on an opened reader and read the items that SampleReader.listen collects.
 */
package com.ralvavan.dp.reader.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralvavan.afdptemplatemodule.tracking.ReaderTrackingImpl;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.HighlightApi;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationConverter;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reader's event bus turns what its services report into reader events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Gives each test a fresh directory for the sample reader's files, and deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Converts a page-position location for the given section into a Location, with the remaining
     * fields at zero. The tests compare these with assertEquals, so they rely on two calls with
     * the same section being equal.
     */
    private static Location page(int section) {
        return LocationConverter.toLocation(new PagePositionLocation("mag", section, 0, 0));
    }

    /**
     * Notes what the app's tracking (listed in event_bus_listener_classes) is handed, and hands it
     * on to the tracking itself.
     */
    @Implements(ReaderTrackingImpl.class)
    public static class ShadowReaderTracking {
        /**
         * Static because Robolectric creates the shadow instances itself. The test that reads it
         * clears it first, so items from another test run in the same JVM are not counted.
         */
        static final List<ReaderModel.ReaderItem> HANDLED = new ArrayList<ReaderModel.ReaderItem>();

        /**
         * Robolectric fills this with the ReaderTrackingImpl whose handle call is being
         * intercepted, so that the call can be passed on to it.
         */
        @RealObject
        private ReaderTrackingImpl tracking;

        @Implementation
        protected void handle(AVEReaderContext context, @NonNull ReaderModel.ReaderItem item) {
            HANDLED.add(item);
            // Goes through the reflector's @Direct method to run the unshadowed handle. Calling
            // tracking.handle here would re-enter this shadow and recurse.
            reflector(TrackingReflector.class, tracking).handle(context, item);
        }
    }

    @ForType(ReaderTrackingImpl.class)
    interface TrackingReflector {
        @Direct
        void handle(AVEReaderContext context, ReaderModel.ReaderItem item);
    }

    @Test
    @Config(shadows = ShadowReaderTracking.class)
    public void theAppsTrackingHearsTheReaderLaunchedThenFinishing() throws Exception {
        // The list is static and outlives a single test, so it is emptied before the reader
        // starts.
        ShadowReaderTracking.HANDLED.clear();
        ActivityController<ReaderActivity> controller = SampleReader.start(folder.newFolder(), new Bundle());

        // The reader is closed before the lifecycle is torn down, so that both steps can produce
        // items before the list is read.
        controller.get().closeReader();
        controller.pause().stop().destroy();

        // This is the static list itself, not a copy, so the removeIf below changes HANDLED.
        List<ReaderModel.ReaderItem> handled = ShadowReaderTracking.HANDLED;
        // Less the actions run meanwhile (the quiz of the next article sets up its checkboxes).
        handled.removeIf(item -> item.getIndex() == 1055);
        // After the 1055 items are removed, exactly two must remain, in this order: 1001, carrying
        // docID "sample" and a location, and then 1003.
        assertEquals(2, handled.size());
        assertEquals(1001, handled.get(0).getIndex());
        assertEquals("sample", ((ReaderEventImpl) handled.get(0)).getProperties().get("docID"));
        assertNotNull(handled.get(0).getLocation());
        assertEquals(1003, handled.get(1).getIndex());
    }

    @Test
    public void onlyLeavingAPageIsReportedWithThePageReachedNext() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        // The service looked up with 6 is cast to EventBusServiceImpl so that its callbacks can be
        // called directly.
        EventBusServiceImpl bus = (EventBusServiceImpl) reader.getService(6);

        // Page 0 is in view first. The second call adds page 1 while page 0 stays in view, so
        // neither call leaves a page and no item is expected.
        bus.onLocationsChanged(Collections.singletonList(page(0)), true);
        bus.onLocationsChanged(Arrays.asList(page(1), page(0)), true);
        assertTrue(events.isEmpty());

        // Pages 0 and 1 both drop out here, yet only one item is expected. Its location is the
        // page left (page 0) and its anchor is the page now in view (page 2).
        bus.onLocationsChanged(Collections.singletonList(page(2)), true);

        assertEquals(1, events.size());
        assertEquals(1041, events.get(0).getIndex());
        assertEquals(page(0), events.get(0).getLocation());
        assertEquals(page(2), ((ReaderModel.AnchorItem) events.get(0)).getAnchor());
    }

    @Test
    public void searchesOfThreeLettersOrLessAreNotReported() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        EventBusServiceImpl bus = (EventBusServiceImpl) reader.getService(6);
        // An empty anonymous handle is enough, because the test only needs an instance to pass.
        HighlightApi.HighlightHandle handle = new HighlightApi.HighlightHandle() {
        };

        // "sea" has three letters and must produce nothing; "picture" must produce the single
        // item, and its name is read through NameProvider.
        bus.onHighlight(handle, "sea", null);
        bus.onHighlight(handle, "picture", Collections.<Object>singletonList("p2"));

        assertEquals(1, events.size());
        assertEquals("picture", ((ReaderModel.NameProvider) events.get(0)).getName());
    }
}
