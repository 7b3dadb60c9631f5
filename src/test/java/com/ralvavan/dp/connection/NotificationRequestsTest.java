package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Push notifications (job 11): the device's registration reaches the server's notification service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRequestsTest {

    @Test
    public void deviceRegistrationReachesTheNotificationService() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<ConnectionError> result = new AtomicReference<>();

        helper.syncDevice("device-token", Collections.singletonList("history"), result::set);
        ServerConnection.await(() -> result.get() != null);

        assertTrue(server.getOperations().contains("notification/subscribe"));
        assertEquals(ConnectionError.ErrorCode.MissingFieldsError, result.get().getErrorCode());
    }
}
