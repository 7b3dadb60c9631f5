package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Account (job 9): log-in, password reset and SAML log-in requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    @Test
    public void logInAtStartConnectsToTheServerAndReportsTheInstallation() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<ConnectionError> result = new AtomicReference<>();

        helper.registerAppInstall(result::set);
        ServerConnection.await(() -> result.get() != null && !server.getMessages().isEmpty());

        assertTrue(server.getOperations().contains("hello"));
        assertTrue(server.getMessages().toString().contains("AppInstallation"));
    }

    @Test
    public void samlLogInPageAddressIsOnTheServer() throws Exception {
        ContentServer server = ServerConnection.server();
        ConnectionHelper helper = ServerConnection.helper();
        AtomicReference<String> address = new AtomicReference<>();

        helper.fetchMessage("idp.example.org", (message, error) -> address.set(message));

        assertTrue(address.get().startsWith(server.getCoreUrl() + "?"));
        assertTrue(address.get().contains("pattern=sso"));
        assertTrue(address.get().contains("service=requireSamlAuthentication"));
    }
}
