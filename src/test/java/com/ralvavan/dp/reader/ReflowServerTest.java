package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.reflownextgen.ReflowElement;
import com.ralvavan.dp.reader.reflownextgen.callback.ReflowElementListener;
import com.ralvavan.dp.reader.reflownextgen.callback.RequestHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import fi.iki.elonen.NanoHTTPD;

/**
 * Reflow of an issue: the reader's reflow web server serves the reflow pages and hands the calls
 * of the reflow page to the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflowServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReflowElement server;

    private final RequestHandler bookmarks = new RequestHandler() {
        @Override
        public NanoHTTPD.Response handle(NanoHTTPD.Method method, String uri, String dataType, String data) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", method + " " + uri);
        }
    };

    @After
    public void stop() {
        ReflowElement.removeRequestHandler(bookmarks);
        ReflowElement.unregisterPath("api");
        if (server != null) {
            server.stop();
        }
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + ReflowElement.PORT + path).openConnection();
        int status = connection.getResponseCode();
        if (status != 200) {
            return String.valueOf(status);
        }
        InputStream in = connection.getInputStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return body;
    }

    @Test
    public void reflowPagesAndTheReaderApiAreServedOnTheLocalPort() throws Exception {
        File root = folder.newFolder("webReflow");
        FileOutputStream out = new FileOutputStream(new File(root, "index.html"));
        out.write("<html>reflow</html>".getBytes("UTF-8"));
        out.close();

        ReflowElement.registerPath("api");
        ReflowElement.addRequestHandler(bookmarks);
        ReflowElement.start(root.getAbsolutePath(), new ReflowElementListener() {
            @Override
            public void onElement(ReflowElement element) {
                server = element;
            }
        });

        assertEquals("<html>reflow</html>", get("/index.html"));
        assertEquals("GET /api/bookmarks/welcome", get("/api/bookmarks/welcome"));
        assertEquals("404", get("/missing.html"));
    }
}
