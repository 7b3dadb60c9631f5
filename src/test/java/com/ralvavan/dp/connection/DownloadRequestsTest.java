package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Issue download (job 5): the download source of an issue is asked of the server before the
 * content is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRequestsTest {

    @Test
    public void sourceRequestReachesTheServerAndGivesNoSourceOnError() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<SourceInfo> source = new AtomicReference<>();
        AtomicReference<ConnectionError> result = new AtomicReference<>();

        helper.fetchTitleInfo("sample", "sample-content", (name, item, error) -> {
            source.set(item);
            result.set(error);
        });
        ServerConnection.await(() -> result.get() != null);

        assertTrue(server.getOperations().contains("issue/getSourceByZaveId"));
        assertEquals(ConnectionError.ErrorCode.MissingFieldsError, result.get().getErrorCode());
        assertNull(source.get());
    }
}
