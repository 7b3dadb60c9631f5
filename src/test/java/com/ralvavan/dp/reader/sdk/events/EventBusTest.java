package com.ralvavan.dp.reader.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reader's event bus turns what its services report into reader events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Location page(int section) {
        return LocationConverter.toLocation(new PagePositionLocation("mag", section, 0, 0));
    }

    @Test
    public void onlyLeavingAPageIsReportedWithThePageReachedNext() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        EventBusServiceImpl bus = (EventBusServiceImpl) reader.getService(6);

        bus.onLocationsChanged(Collections.singletonList(page(0)), true);
        bus.onLocationsChanged(Arrays.asList(page(1), page(0)), true);
        assertTrue(events.isEmpty());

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
        HighlightApi.HighlightHandle handle = new HighlightApi.HighlightHandle() {
        };

        bus.onHighlight(handle, "sea", null);
        bus.onHighlight(handle, "picture", Collections.<Object>singletonList("p2"));

        assertEquals(1, events.size());
        assertEquals("picture", ((ReaderModel.NameProvider) events.get(0)).getName());
    }
}
