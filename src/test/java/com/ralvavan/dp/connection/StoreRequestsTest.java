/*
 * Drives catalog requests through ConnectionHelper and CatalogService against the content server.
 * Each test then checks the server's log of operations, or the error code and app string that the
 * callback receives. ServerConnection.server() runs before helper() because helper() loads its
 * configuration from the address that server() sets. The maintenance test starts its own server
 * over a copied data folder.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.issues.CatalogService;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Store browsing (jobs 2 and 3): catalog requests reach the server, and its errors reach the
 * caller as the app's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestsTest {

    @Test
    public void titleRequestReachesServerAndItsErrorComesBackAsTheAppsMessage() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<ConnectionError> result = new AtomicReference<>();

        // A category the store does not have.
        helper.fetchTitle("nowhere", (Category2 item, ConnectionError error) -> result.set(error));
        // Runs the main looper, for at most 10 s, until the callback has stored an error.
        ServerConnection.await(() -> result.get() != null);

        assertTrue(server.getOperations().contains("category/get"));
        Context context = RuntimeEnvironment.getApplication();
        // An unknown category comes back as NoTitleFoundError, described with the app's
        // issue-not-found string.
        assertEquals(ConnectionError.ErrorCode.NoTitleFoundError, result.get().getErrorCode());
        assertEquals(context.getString(R.string.dp_connection_error_issue_not_found), result.get().getDescription());
    }

    @Test
    public void cacheOnlyRequestWithNothingCachedNeverReachesTheServer() throws Exception {
        ContentServer server = ServerConnection.server();
        ServerConnection.helper();
        // Built directly over the ConnectionManager singleton, whose configuration the helper()
        // call above has just loaded.
        CatalogService catalog = new CatalogService(ConnectionManager.getInstance(RuntimeEnvironment.getApplication()));
        AtomicReference<ConnectionError> result = new AtomicReference<>();
        // The server is shared across tests, so its log already holds earlier operations; only
        // those after this count matter.
        int before = server.getOperations().size();

        // Flag 1 alone: answer from the cache only.
        catalog.getNavigationMenu(1, null, (menus, status, error) -> result.set(error));
        // The flag-2 call reaches the server and gives the await an operation to wait for. The
        // sleep then leaves time for any stray request from the flag-1 call to arrive.
        catalog.getNavigationMenu(2, null, (menus, status, error) -> { });
        ServerConnection.await(() -> server.getOperations().size() > before);
        Thread.sleep(200);

        // Exactly one new operation is expected, from the flag-2 call; had the flag-1 call gone
        // out, there would be two.
        assertEquals(Collections.singletonList("navigationMenu/get"),
                server.getOperations().subList(before, server.getOperations().size()));
        // A cache-only request with an empty cache reports no error.
        assertNull(result.get());
    }

    @Test
    public void serverUnderMaintenanceGivesThe503Message() throws Exception {
        // The data folder is copied into the cache directory so that the maintenance marker never
        // touches the shared server's data.
        java.io.File data = ServerConnection.copyOfData(new java.io.File(
                RuntimeEnvironment.getApplication().getCacheDir(), "server-data-503"));
        new java.io.File(data, "maintenance").createNewFile();
        // Port 0 lets the server take a free port; use() points the app's server address at it.
        ContentServer server = ServerConnection.use(ContentServer.start(data, 0));
        try {
            ConnectionHelper helper = ServerConnection.helper();
            AtomicReference<ConnectionError> result = new AtomicReference<>();

            helper.fetchTitle("culture", (Category2 item, ConnectionError error) -> result.set(error));
            ServerConnection.await(() -> result.get() != null);

            assertEquals(ConnectionError.ErrorCode.ServerError503, result.get().getErrorCode());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dp_connection_error_503),
                    result.get().getDescription());
        } finally {
            // Stopped in finally so that this server ends even when an assertion fails.
            server.stop();
        }
    }
}
