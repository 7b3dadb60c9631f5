package com.ralvavan.dp.kiosksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.data.search.QuerySearchManager;
import com.ralvavan.dp.kiosksearch.data.search.QuerySearchManagerImpl;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchCounterItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueItem;
import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.dp.kioskwidgets.KioskTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Search the kiosk (job 8): the search screen's manager asks the server and lists the count and
 * the issues whose text matches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApplication.class)
public class KioskSearchTest {

    @Test
    public void queryListsTheCountAndTheMatchingIssue() throws Exception {
        KioskServer.start();
        QuerySearchManager manager = new QuerySearchManagerImpl(RuntimeEnvironment.getApplication());
        AtomicReference<List<SearchItem>> items = new AtomicReference<>();
        AtomicReference<ConnectionError> error = new AtomicReference<>();
        AtomicReference<Boolean> more = new AtomicReference<>();

        manager.search("roman", 10, (found, hasMore, offset, e) -> {
            items.set(found);
            more.set(hasMore);
            error.set(e);
        });
        KioskServer.await(() -> error.get() != null);

        assertTrue(String.valueOf(error.get()), ConnectionError.isNoError(error.get()));
        assertEquals(2, items.get().size());
        assertEquals(1, ((SearchCounterItem) items.get().get(0)).getCount());
        assertEquals("sample", ((SearchIssueItem) items.get().get(1)).getId2());
        assertFalse(more.get());
    }
}
