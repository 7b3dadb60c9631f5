package com.ralvavan.library.tincan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import rusticisoftware.tincan.n;

/**
 * TinCan: a quiz answer reported by an issue becomes an xAPI statement (an answer is sent as
 * "completed", with its score) saved to the learning record store the quiz names.
 */
@RunWith(RobolectricTestRunner.class)
public class TinCanStatementTest {

    @Before
    public void setUp() {
        n.SAVED.clear();
    }

    @Test
    public void answeredQuizIsSavedAsACompletedStatementWithItsScore() throws Exception {
        WebServerRequestController controller = new WebServerRequestController(RuntimeEnvironment.getApplication());
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("EDUCATION_DATAMAP_ENDPOINT", "http://localhost/lrs/");
        data.put("EDUCATION_DATAMAP_USERNAME", "reader");
        data.put("EDUCATION_DATAMAP_PASSWORD", "secret");
        data.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ann");
        data.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
        data.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
        data.put("EDUCATION_DATAMAP_OBJECT_ID", "http://example.org/quiz/1");
        data.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "Quiz 1");
        data.put("EDUCATION_DATAMAP_RESULT_SCORE", 3.0f);
        data.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", 5.0f);

        controller.onRequestReceived(data);

        long end = System.currentTimeMillis() + 10000;
        while (n.SAVED.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, n.SAVED.size());
        String saved = n.SAVED.get(0);
        assertTrue(saved, saved.startsWith("http://localhost/lrs/ "));
        assertTrue(saved, saved.contains("\"id\":\"http:\\/\\/adlnet.gov\\/expapi\\/verbs\\/completed\""));
        assertTrue(saved, saved.contains("\"raw\":3"));
        assertTrue(saved, saved.contains("\"name\":\"Ann\""));
    }
}
