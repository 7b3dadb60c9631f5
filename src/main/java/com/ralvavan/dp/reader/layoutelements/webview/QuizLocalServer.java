/*
 * Runs an HTTP server on localhost that accepts a request only if its authorization header matches
 * the configured key and secret, forwards it to the LRS endpoint, and returns the store's status,
 * content type and body. Each request reads the endpoint, credentials and channel key given by the
 * setters, so the endpoint must be set before the first request arrives.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralvavan.utils.web.server.NanoHTTPD;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The local server a quiz web app (bundle com.ralvavan.quizz2) talks to on this device: each
 * request that carries the LRS's basic authentication (the "Basic ..." the page is handed in its
 * URL) is relayed to the learning record store (LRS) with that authentication and the reader's
 * channel key, and the store's answer goes back to the page; any other is answered 401.
 */
public class QuizLocalServer extends NanoHTTPD {

    private static final String TAG = "QuizLocalServer";

    /**
     * The port on localhost the server listens on.
     */
    public static final int PORT = 8889;

    private String channelKey;
    private String lrsEndpoint;
    private String authKey;
    private String authSecret;

    public QuizLocalServer(Context context) {
        super("localhost", PORT);
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public void setLrsEndpoint(String lrsEndpoint) {
        this.lrsEndpoint = lrsEndpoint;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The request path is kept after the endpoint, so "/statements" reaches
        // <endpoint>/statements.
        String endpoint = lrsEndpoint.endsWith("/") ? lrsEndpoint.substring(0, lrsEndpoint.length() - 1) : lrsEndpoint;
        String query = session.getQueryParameterString();
        HttpURLConnection connection = null;
        try {
            // The expected header is "Basic " plus the Base64 of key, colon and secret, with no
            // line breaks. A request whose header differs at all gets 401 before any connection
            // opens.
            String authorization = "Basic " + Base64.encodeToString((authKey + ":" + authSecret).getBytes("UTF-8"), Base64.NO_WRAP);
            if (!authorization.equals(session.getHeaders().get("authorization"))) {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "");
            }
            // The request path and any query are added to the endpoint: "/statements" with query
            // "a=1" goes to <endpoint>/statements?a=1.
            connection = (HttpURLConnection) new URL(endpoint + session.getUri() + (query != null ? "?" + query : "")).openConnection();
            connection.setRequestMethod(session.getMethod().name());
            connection.setRequestProperty("Authorization", authorization);
            connection.setRequestProperty("X-Channel-Key", channelKey);
            // Only these two request headers are passed on. NanoHTTPD keeps header names in
            // lowercase, which is why they are looked up that way.
            for (String header : new String[] { "content-type", "x-experience-api-version" }) {
                if (session.getHeaders().containsKey(header)) {
                    connection.setRequestProperty(header, session.getHeaders().get(header));
                }
            }
            // Output is turned on only for a non-empty body, so a request without a body sends
            // nothing.
            byte[] body = readBody(session);
            if (body.length > 0) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // and the body is then empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] answer = in != null ? IOUtils.toByteArray(in) : new byte[0];
            String type = connection.getContentType();
            // An LRS status that NanoHTTPD has no constant for is answered as 500.
            return newFixedLengthResponse(Response.Status.lookup(status) != null ? Response.Status.lookup(status) : Response.Status.INTERNAL_ERROR,
                    type != null ? type : MIME_PLAINTEXT, new String(answer, "UTF-8"));
        } catch (IOException e) {
            // Any IOException, from an unreachable store or a malformed URL, is answered as 500
            // with an empty body.
            Log.e(TAG, "Cannot reach the LRS at " + endpoint, e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
        } finally {
            // This runs on every path, including the 401 return, where the connection is still
            // null.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] readBody(IHTTPSession session) throws IOException {
        // The body length comes from the content-length header. Without that header the body
        // counts as empty.
        String length = session.getHeaders().get("content-length");
        if (length == null) {
            return new byte[0];
        }
        byte[] body = new byte[Integer.parseInt(length)];
        int read = 0;
        while (read < body.length) {
            int n = session.getInputStream().read(body, read, body.length - read);
            // If the stream ends early, the rest of the array stays zero bytes.
            if (n < 0) {
                break;
            }
            read += n;
        }
        return body;
    }
}
