/*
 * Tests turn a quiz answer map into a saved statement through WebServerRequestController and read
 * it back from n.SAVED, a list of strings each starting with the endpoint and a space and holding
 * the statement JSON. The helper saved posts the map on a new controller and polls, idling the
 * main looper, until one entry appears. A send that does not reach n.SAVED is checked instead in
 * the controller's shared preferences, where the pending set keeps a comma-joined entry of
 * endpoint, user, password and data file path.
 */
package com.ralvavan.library.tincan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rusticisoftware.tincan.n;

/**
 * TinCan: a quiz answer reported by an issue becomes an xAPI statement (an answer is sent as
 * "completed", with its score) saved to the learning record store the quiz names.
 */
@RunWith(RobolectricTestRunner.class)
public class TinCanStatementTest {

    @Before
    public void setUp() {
        // Cleared so that the exactly-one-entry check in saved counts only this test's statement.
        n.SAVED.clear();
    }

    @Test
    public void answeredQuizIsSavedAsACompletedStatementWithItsScore() throws Exception {
        String saved = saved(answeredQuiz("secret"));
        assertTrue(saved, saved.startsWith("http://localhost/lrs/ "));
        // The input verb is answered, yet the saved verb id is completed; slashes appear as \/ in
        // the expected JSON text.
        assertTrue(saved, saved.contains("\"id\":\"http:\\/\\/adlnet.gov\\/expapi\\/verbs\\/completed\""));
        // The 3.0f score from the map is written as raw 3.
        assertTrue(saved, saved.contains("\"raw\":3"));
        assertTrue(saved, saved.contains("\"name\":\"Ann\""));
    }

    @Test
    public void answeredQuizIsSavedWithItsGrouping() throws Exception {
        String saved = saved(answeredQuiz("secret"));
        assertTrue(saved, saved.contains("\"grouping\":[{\"objectType\":\"Activity\",\"id\":\"http:\\/\\/catalog.example\\/app\\/com.example.app\"}]"));
    }

    @Test
    public void statementThatFailsToSendStaysQueuedForALaterSend() throws Exception {
        WebServerRequestController controller = new WebServerRequestController(RuntimeEnvironment.getApplication());
        File data = File.createTempFile("statement", ".json");
        // The data file holds only the start of a JSON object, and the test expects nothing to be
        // saved from it.
        Files.write(data.toPath(), "{\"actor\": ".getBytes(StandardCharsets.UTF_8));
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
        Thread.sleep(200);

        controller.onRequestReceived("http://localhost/lrs/", "reader", "secret",
                Collections.singletonMap("dataFile", data.getAbsolutePath()));

        // Polls for up to 3 s, idling the main looper every 10 ms so that posted work runs, until
        // the pending set is stored.
        Set<String> pending = Collections.emptySet();
        long end = System.currentTimeMillis() + 3000;
        while (pending.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            pending = prefs.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", Collections.<String>emptySet());
        }
        assertTrue(n.SAVED.toString(), n.SAVED.isEmpty());
        assertEquals(1, pending.size());
        // The queued entry is endpoint, user, password and file path joined by commas, so index 3
        // of the split is the data file, which must still exist for a later send.
        String queued = pending.iterator().next();
        assertTrue(queued, queued.startsWith("http://localhost/lrs/,reader,secret,"));
        assertTrue(queued, new File(queued.split(",")[3]).exists());
    }

    @Test
    public void statementOfAQuizWhosePasswordHoldsACommaIsSent() throws Exception {
        // The password "sec,ret" holds the same comma that separates fields in queued entries; the
        // statement must still be saved.
        String saved = saved(answeredQuiz("sec,ret"));
        assertTrue(saved, saved.startsWith("http://localhost/lrs/ "));
    }

    /** A quiz's answer, as an issue reports it, for the record store with that password. */
    private static Map<String, Object> answeredQuiz(String password) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("EDUCATION_DATAMAP_ENDPOINT", "http://localhost/lrs/");
        data.put("EDUCATION_DATAMAP_USERNAME", "reader");
        data.put("EDUCATION_DATAMAP_PASSWORD", password);
        data.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ann");
        data.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
        data.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
        data.put("EDUCATION_DATAMAP_OBJECT_ID", "http://example.org/quiz/1");
        data.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "Quiz 1");
        data.put("EDUCATION_DATAMAP_RESULT_SCORE", 3.0f);
        data.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", 5.0f);
        return data;
    }

    /** The data sent through a new controller; returns the one statement the record store saved. */
    private static String saved(Map<String, Object> data) throws InterruptedException {
        new WebServerRequestController(RuntimeEnvironment.getApplication()).onRequestReceived(data);
        // Waits for up to 10 s; if nothing arrives, the size assertion fails with 0 instead of the
        // test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (n.SAVED.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, n.SAVED.size());
        return n.SAVED.get(0);
    }
}
