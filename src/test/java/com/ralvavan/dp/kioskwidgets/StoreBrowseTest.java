package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.ServiceFactory;
import com.ralvavan.dp.kioskkit.service.ServiceProvider;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.service.DefaultServiceLocator;
import com.ralvavan.dp.kioskwidgets.service.ServiceLocator;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Browse the store (job 2): the kiosk's title source, wired as the splash screen wires it, brings
 * the store's titles from the server and keeps them in the kiosk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {

    @Test
    public void titlesComeFromTheServerAndStayInTheCache() throws Exception {
        ContentServer server = KioskServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ServiceFactory factory = new ServiceProvider(context);
        ServiceLocator locator = new DefaultServiceLocator(context);
        locator.getSubscriptionService().setDelegate(factory.getCatalogService());
        IssueSource titles = locator.getSubscriptionService();
        AtomicReference<List<Title>> result = new AtomicReference<>();
        AtomicReference<ConnectionError> error = new AtomicReference<>();

        // Flag 2: from the server (as the settings screen loads the titles).
        titles.loadPage(2, (items, flags, e) -> {
            result.set(items);
            error.set(e);
        });
        KioskServer.await(() -> error.get() != null);

        assertTrue(server.getOperations() + " " + error.get(), server.getOperations().contains("title/getAll"));
        assertTrue(String.valueOf(error.get()), ConnectionError.isNoError(error.get()));
        List<String> names = new ArrayList<>();
        for (Title title : result.get()) {
            names.add(title.getName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("History Magazine"));
        assertNotNull(KioskKitController.getInstance(context).getTitle("nature"));
    }
}
