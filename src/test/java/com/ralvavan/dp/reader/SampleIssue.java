package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.lrs.SandboxLrsConfig;
import com.ralvavan.dp.reader.parser.DocumentLoader;
import com.ralvavan.stubs.server.ContentServer;

import org.apache.commons.io.FileUtils;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The sample issue that the content server serves, copied into a folder of the test as the
 * downloader leaves it, and loaded the way the reader screen loads it; or served a second time.
 */
public final class SampleIssue {

    public static final File SOURCE = new File("stubs/server-data/issues/sample");

    private SampleIssue() {
    }

    /**
     * @return a copy of the sample issue in a new folder under the parent
     */
    public static File copyTo(File parent) throws IOException {
        File folder = new File(parent, "sample");
        FileUtils.copyDirectory(SOURCE, folder);
        return folder;
    }

    /**
     * A copy of the server's data (in a new folder under the parent) in which the title's other
     * issue, "The silk road", is on sale with a copy of the sample issue for its content, and the
     * code gives it.
     *
     * @return the folder of the copy
     */
    public static File secondIssueData(File parent, String code) throws IOException {
        File data = new File(parent, "server-data");
        FileUtils.copyDirectory(ContentServer.defaultDataDir(), data);
        FileUtils.copyDirectory(SOURCE, new File(data, "issues/history-2"));
        JsonObject catalog = JsonParser.parseString(FileUtils.readFileToString(new File(data, "catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement issue : catalog.getAsJsonArray("issues")) {
            if (issue.getAsJsonObject().get("id").getAsString().equals("history-2")) {
                issue.getAsJsonObject().addProperty("availability", "ReadyForSale");
            }
        }
        FileUtils.writeStringToFile(new File(data, "catalog.json"), catalog.toString(), StandardCharsets.UTF_8);
        JsonObject vouchers = JsonParser.parseString(FileUtils.readFileToString(new File(data, "vouchers.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        vouchers.add(code, JsonParser.parseString("{\"issues\": [\"history-2\"], \"used\": false}"));
        FileUtils.writeStringToFile(new File(data, "vouchers.json"), vouchers.toString(), StandardCharsets.UTF_8);
        return data;
    }

    /**
     * A menu bar as a publisher sets it up in the issue's gui.xml: the bookmark items (11 to 13),
     * the page settings (2) and, with their actions, search (16), contents (20) and clip (24).
     */
    public static final String MENU_BAR = "<item type=\"11\"/><item type=\"12\"/><item type=\"13\"/>"
            + "<item type=\"2\" title=\"Page settings\"/><item type=\"16\" title=\"Search\"><action name=\"837\"/></item>"
            + "<item type=\"20\" title=\"Contents\"><action name=\"833\"/></item>"
            + "<item type=\"24\" title=\"Clip\"><action name=\"831\"/></item>";

    /**
     * Copies the server's data into the folder, for a server stand-in of the test's own, with the
     * sample issue's menu bar holding the given items (gui.xml's item elements), or with no menu
     * bar (null): the reader then builds its default one.
     *
     * @return the folder
     */
    public static File serverData(File folder, String menuBarItems) throws IOException {
        FileUtils.copyDirectory(ContentServer.defaultDataDir(), folder);
        File gui = new File(folder, "issues/sample/gui.xml");
        String text = FileUtils.readFileToString(gui, StandardCharsets.UTF_8);
        text = menuBarItems == null ? text.replaceAll("(?s)<menuBar.*</menuBar>", "")
                : text.replaceAll("(?s)(<menuBar[^>]*>).*(</menuBar>)", "$1" + menuBarItems + "$2");
        FileUtils.writeStringToFile(gui, text, StandardCharsets.UTF_8);
        return folder;
    }

    /**
     * Loads the issue in the folder with the reader's {@link DocumentLoader} (it reads on its own
     * thread and answers on the main looper), as the reader screen does.
     *
     * @return the document, null when the loader reports a failure
     */
    public static AVEDocument load(Context context, File folder) throws InterruptedException {
        final Object[] answer = new Object[2];
        DocumentLoader loader = new DocumentLoader(context, folder.getAbsolutePath());
        loader.setListener(new DocumentLoader.DocumentLoadListener() {
            @Override
            public void onDocumentLoaded(boolean success, AVEDocument document) {
                answer[0] = success;
                answer[1] = document;
            }
        });
        loader.load();
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        if (answer[0] == null) {
            throw new AssertionError("the document loader did not answer");
        }
        if (Boolean.TRUE.equals(answer[0])) {
            // The reader screen gives the document the learning record store of its quizzes.
            ((AVEDocument) answer[1]).getSettings().setLayoutKind(new SandboxLrsConfig());
        }
        return Boolean.TRUE.equals(answer[0]) ? (AVEDocument) answer[1] : null;
    }
}
