/*
 * Checks the SAML log-in page address that fetchMessage returns. The address must start with the
 * shared server's core URL followed by a query, and must carry the sso pattern and the
 * requireSamlAuthentication service.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertTrue;

import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Account (job 9): the SAML log-in page request.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    @Test
    public void samlLogInPageAddressIsOnTheServer() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<String> address = new AtomicReference<>();

        // No await follows, so the callback must have run before fetchMessage returns; otherwise
        // address.get() is null and the first assertion fails.
        helper.fetchMessage("idp.example.org", (message, error) -> address.set(message));

        assertTrue(address.get().startsWith(server.getCoreUrl() + "?"));
        assertTrue(address.get().contains("pattern=sso"));
        assertTrue(address.get().contains("service=requireSamlAuthentication"));
    }
}
