/*
 * Starts a small NanoHTTPD store that records each request, points QuizLocalServer at it, and
 * sends requests to the quiz server's PORT. Each test calls startServers first; stop shuts both
 * afterwards, skipping any that was never created. The received map is written on the store's
 * thread and read by the test after the response has arrived.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Web view family: the local server of the quiz web app relays the page's statements to the
 * learning record store with the store's authentication, and hands the store's answer back; a
 * request without the page's authorization is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizLocalServerTest {

    /**
     * Filled by the store's request thread with the path, the authorization and x-channel-key
     * headers, and the body it got; stays empty if nothing was relayed.
     */
    private final Map<String, String> received = new HashMap<String, String>();
    private NanoHTTPD store;
    private QuizLocalServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        if (store != null) store.stop();
    }

    @Test
    public void aStatementIsRelayedToTheStoreWithItsAuthentication() throws Exception {
        startServers();

        // The quiz server is reached on its PORT constant, so each test stops it in stop before
        // the next one starts it again.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + QuizLocalServer.PORT + "/statements").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The page sends the authorization it is handed in its URL (LrsConfig.buildQueryUrl).
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("reader:s3cret".getBytes("UTF-8"), Base64.NO_WRAP));
        OutputStream out = connection.getOutputStream();
        out.write("{\"verb\":\"answered\"}".getBytes("UTF-8"));
        out.close();

        assertEquals(200, connection.getResponseCode());
        assertEquals("[\"s-1\"]", IOUtils.toString(connection.getInputStream(), "UTF-8"));
        // The endpoint ends in /xapi/, so the page's /statements path arrives at the store as
        // /xapi/statements.
        assertEquals("/xapi/statements", received.get("uri"));
        assertEquals("Basic " + Base64.encodeToString("reader:s3cret".getBytes("UTF-8"), Base64.NO_WRAP), received.get("auth"));
        assertEquals("channel-1", received.get("channel"));
        assertEquals("{\"verb\":\"answered\"}", received.get("body"));
    }

    @Test
    public void aRequestWithoutThePagesAuthorizationIsRefused() throws Exception {
        startServers();

        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + QuizLocalServer.PORT + "/statements").openConnection();

        // No Authorization header is sent: the quiz server answers 401 and nothing reaches the
        // store.
        assertEquals(401, connection.getResponseCode());
        assertEquals(0, received.size());
    }

    /** A store that records what it receives, and the quiz server relaying to it. */
    private void startServers() throws Exception {
        // Port 0 lets the system pick a free port, read back with getListeningPort when the
        // endpoint is set.
        store = new NanoHTTPD("localhost", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                Map<String, String> body = new HashMap<String, String>();
                try {
                    // For a POST with a JSON body, NanoHTTPD puts the raw body under postData in
                    // this map, so it must be parsed before the body can be read.
                    session.parseBody(body);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                received.put("uri", session.getUri());
                // NanoHTTPD gives header names in lowercase, so they are looked up as
                // authorization and x-channel-key.
                received.put("auth", session.getHeaders().get("authorization"));
                received.put("channel", session.getHeaders().get("x-channel-key"));
                received.put("body", body.get("postData"));
                return newFixedLengthResponse(Response.Status.OK, "application/json", "[\"s-1\"]");
            }
        };
        store.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);

        server = new QuizLocalServer(RuntimeEnvironment.getApplication());
        server.setLrsEndpoint("http://localhost:" + store.getListeningPort() + "/xapi/");
        server.setAuthKey("reader");
        server.setAuthSecret("s3cret");
        server.setChannelKey("channel-1");
        com.ralvavan.utils.web.server.NanoHTTPD.ServerRunner.run(server);
    }
}
