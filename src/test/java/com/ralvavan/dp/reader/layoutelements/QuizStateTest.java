/*
 * Before each test, opens ReaderStorage at a fixed sample path for a Robolectric activity. After
 * each test, resets the QuizStateManager and LayoutElementIdStore singletons and only then closes
 * the storage, so quiz state does not reach the next test. One test saves answers under a quiz id
 * and loads them back; the other shows the missing-information dialog for an empty
 * SandboxLrsConfig and reads its message.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizStateManager;
import com.ralvavan.dp.reader.model.layoutelements.lrs.SandboxLrsConfig;
import com.ralvavan.dp.reader.storage.ReaderStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Quiz element family: the quiz state kept for an element (answers) and the check of the learning
 * record store settings the reader was opened with.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizStateTest {

    /**
     * A relative path, passed to ReaderStorage.open as the storage of the issue.
     */
    private static final String SAMPLE = "stubs/server-data/issues/sample";

    private Activity activity;

    @Before
    public void openIssue() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The reader opens the storage of the issue it shows; the elements keep their state there.
        ReaderStorage.open(activity, SAMPLE);
    }

    @After
    public void closeIssue() {
        // The singletons are reset while the storage is still open; the storage is closed last.
        QuizStateManager.reset();
        LayoutElementIdStore.reset();
        ReaderStorage.close();
    }

    @Test
    public void checkedAndAutosavedAnswersAreLoadedBackSeparately() {
        QuizStateManager quiz = QuizStateManager.getInstance(activity);
        // The quiz id is set before any save or load; every answer in this test is under quiz-1.
        quiz.setQuizId("quiz-1");

        // The same question is saved twice with the flag true and then false. The asserts show
        // that the second save does not replace the first, and that an unsaved question (q2) loads
        // as an empty string rather than null.
        quiz.saveAnswer("q1", "Paris", true);
        quiz.saveAnswer("q1", "Lyon", false);

        assertEquals("Paris", quiz.loadAnswer("q1", true));
        assertEquals("Lyon", quiz.loadAnswer("q1", false));
        assertEquals("", quiz.loadAnswer("q2", true));
    }

    @Test
    public void readerWithoutLrsSettingsShowsWhatIsMissing() {
        // The dialog is read as a support AlertDialog, which needs an AppCompat theme on its
        // context.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);

        QuizStateManager.getInstance(activity).showMissingInfoDialog(new SandboxLrsConfig());

        // The main looper is idled so the dialog has been shown before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The empty config has no endpoint, so the message starts with the missing-information
        // text and names the endpoint setting.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith(activity.getString(com.ralvavan.dp.reader.R.string.afdpreaderengine_lequiz_missing_informations)));
        assertTrue(message.contains(activity.getString(com.ralvavan.dp.reader.R.string.afdpreaderengine_lequiz_lrs_endpoint)));
    }
}
