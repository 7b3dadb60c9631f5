/*
 * Runs one local HTTP server per process, held in a static instance, and routes each request by
 * the first segment of its path. Registered segments go to the request handlers in order; anything
 * else is read as a file under the root folder. The path, handler and reflow collections are
 * static and concurrent, so they can change on any thread while requests are served. The first
 * start builds the server and later calls only pass the running one to the listener; stop clears
 * the instance so a later start builds a new one.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.util.Log;

import com.ralvavan.dp.reader.reflownextgen.callback.ReflowElementListener;
import com.ralvavan.dp.reader.reflownextgen.callback.RequestHandler;
import com.ralvavan.framework.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local web server of the next generation reflow, on port 8888: it serves the files of the
 * reflow web application and of the reflows added (each under its id), and hands the requests to
 * the registered API paths ("/api/...") on to the request handlers, whose reply is sent back.
 */
public class ReflowElement extends NanoHTTPD {

    private static final String TAG = "ReflowElement";

    /** Port of the server; the reflow web view loads http://localhost:8888/. */
    public static final int PORT = 8888;

    /**
     * Holds bare first segments: for "/api/quiz", serve tests parts[1], which is "api".
     */
    private static final Set<String> paths = new CopyOnWriteArraySet<String>();
    /**
     * Asked in insertion order, and the first non-null response answers; addRequestHandler skips a
     * handler already present by equals, so none is asked twice.
     */
    private static final CopyOnWriteArrayList<RequestHandler> handlers = new CopyOnWriteArrayList<RequestHandler>();
    /**
     * While empty, every folder under the root is served; once any id is added, only those
     * top-level folders are (see serveFile).
     */
    private static final Set<String> reflows = new CopyOnWriteArraySet<String>();
    private static ReflowElement instance;

    /**
     * Null when start got no folder; every file request then gets 404.
     */
    private final File root;

    private ReflowElement(File root) {
        super("localhost", PORT);
        this.root = root;
    }

    /**
     * Requests under "/path/" go to the request handlers.
     */
    public static void registerPath(String path) {
        paths.add(path);
    }

    public static void unregisterPath(String path) {
        paths.remove(path);
    }

    public static void addRequestHandler(RequestHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeRequestHandler(RequestHandler handler) {
        handlers.remove(handler);
    }

    /**
     * The files of the reflow with that id are served.
     */
    public static void addReflow(String reflowId) {
        if (reflowId != null) {
            reflows.add(reflowId);
        }
    }

    public static void removeReflow(String reflowId) {
        if (reflowId != null) {
            reflows.remove(reflowId);
        }
    }

    /**
     * Starts the server (once) on the folder of the reflow files; the listener gets the running
     * server.
     *
     * @param rootPath the folder served, or null to serve only the API paths
     */
    public static synchronized void start(String rootPath, ReflowElementListener listener) {
        try {
            if (instance == null) {
                instance = new ReflowElement(rootPath != null ? new File(rootPath) : null);
                // SOCKET_READ_TIMEOUT bounds how long a connection may wait for data; true runs
                // the server threads as daemons.
                instance.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            }
            // Called after each successful call, also when the server was already running, but not
            // after a failed start.
            if (listener != null) {
                listener.onElement(instance);
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot start the reflow server on port " + PORT, e);
            // Clearing the instance lets the next start try again, for example once the port is
            // free.
            instance = null;
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Locks the class like the synchronized start does, and clears only when this is the
        // current instance, so stopping an older server leaves a newer one in place.
        synchronized (ReflowElement.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // The limit of 3 keeps the rest together: "/api/quiz/1" gives "", "api" and "quiz/1".
        String[] parts = uri.split("/", 3);
        if (parts.length > 1 && paths.contains(parts[1])) {
            // Read once before the loop so each handler gets the same text; null when the body
            // could not be parsed.
            String data = readBody(session);
            String type = session.getHeaders().get("content-type");
            for (RequestHandler handler : handlers) {
                Response response = handler.handle(session.getMethod(), uri, type, data);
                if (response != null) {
                    return response;
                }
            }
            // No handler answered; a registered path never falls through to the files.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        }
        return serveFile(uri);
    }

    private Response serveFile(String uri) {
        if (root == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        }
        String path = uri.equals("/") ? "/index.html" : uri;
        String[] parts = path.split("/", 3);
        // With reflow "abc" added, "/abc/x.js" is served but "/other/x.js" gets 403 when "other"
        // is a folder; files straight under the root, like "/app.js", are not checked.
        if (parts.length > 2 && !reflows.isEmpty() && new File(root, parts[1]).isDirectory()
                && !reflows.contains(parts[1])) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "");
        }
        File file = new File(root, path);
        try {
            // Canonical paths resolve ".." segments, so a path ending outside the root, a folder
            // or a missing file all give 404.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
            // Guessed from the file name only; an unknown extension falls back to
            // application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            InputStream in = new FileInputStream(file);
            return newFixedLengthResponse(Response.Status.OK, mime != null ? mime : "application/octet-stream",
                    in, file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
        }
    }

    private static String readBody(IHTTPSession session) {
        Map<String, String> files = new HashMap<String, String>();
        try {
            // parseBody fills the map; the body is looked up under "postData", then "content".
            session.parseBody(files);
        } catch (Exception e) {
            // Any parse failure gives a null body, which the handlers still receive.
            return null;
        }
        String body = files.get("postData");
        if (body == null) {
            body = files.get("content");
        }
        // A value naming an existing file is replaced by that file's text, read as UTF-8.
        if (body != null && new File(body).isFile()) {
            Reader reader = null;
            try {
                reader = new InputStreamReader(new FileInputStream(body), "UTF-8");
                StringWriter writer = new StringWriter();
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, read);
                }
                reader.close();
                return writer.toString();
            } catch (IOException e) {
                return null;
            } finally {
                FileUtils2.closeQuietly(reader);
            }
        }
        // A string that names no file is returned as it is.
        return body;
    }
}
