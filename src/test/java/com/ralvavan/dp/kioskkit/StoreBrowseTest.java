package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.dp.kioskwidgets.KioskTestApplication;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Browse the store (job 2): the kiosk's title source, as the splash screen publishes it, answers
 * at once with the titles kept from an earlier visit and asks the server for the store's titles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApplication.class)
public class StoreBrowseTest {

    private static final class Delivery {
        final List<Title> titles;
        final int flags;
        final ConnectionError error;

        Delivery(List<Title> titles, int flags, ConnectionError error) {
            this.titles = titles;
            this.flags = flags;
            this.error = error;
        }
    }

    @Test
    public void keptTitlesComeAtOnceAndTheServerIsAskedForTheStore() throws Exception {
        ContentServer server = KioskServer.start();
        KioskKitController controller = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        Title kept = new Title();
        kept.setId("history");
        kept.setName("History Magazine");
        controller.saveTitle(kept);
        IssueSource titles = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
        List<Delivery> deliveries = new CopyOnWriteArrayList<>();

        // Flags 1 and 2: the cache, then the server.
        titles.loadPage(0x3, (items, flags, error) -> deliveries.add(new Delivery(items, flags, error)));
        KioskServer.await(() -> deliveries.size() == 2);

        Delivery cached = deliveries.get(0);
        assertEquals(0x1, cached.flags & 0x3);
        assertTrue(ConnectionError.isNoError(cached.error));
        assertEquals("History Magazine", cached.titles.get(0).getName());
        assertTrue(server.getOperations().contains("title/getAll"));
        // The portal's reply is sealed by the native coder, which is not to be had here: the
        // server's answer comes back as an error and leaves the kept titles as they were.
        Delivery remote = deliveries.get(1);
        assertEquals(0x2, remote.flags & 0x3);
        assertFalse(ConnectionError.isNoError(remote.error));
        assertNotNull(controller.getTitle("history"));
    }
}
