package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Purchases and vouchers (jobs 4 and 12): a voucher redeemed through the app reaches the server's
 * voucher service, and its refusal comes back with the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestsTest {

    @Test
    public void voucherRedeemIsAnsweredForTheCodeGiven() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<String> code = new AtomicReference<>();
        AtomicReference<ConnectionError> result = new AtomicReference<>();

        helper.fetchSubscriptionStatus("WELCOME-2026", (message, error) -> {
            code.set(message);
            result.set(error);
        });
        ServerConnection.await(() -> result.get() != null);

        assertTrue(server.getOperations().contains("voucher/redeem"));
        assertEquals("WELCOME-2026", code.get());
        assertEquals(ConnectionError.ErrorCode.MissingFieldsError, result.get().getErrorCode());
    }
}
