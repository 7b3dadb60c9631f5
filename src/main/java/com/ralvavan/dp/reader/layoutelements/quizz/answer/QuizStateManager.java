package com.ralvavan.dp.reader.layoutelements.quizz.answer;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;

/**
 * QuizStateManager.java
 * <p/>
 * Class used to :
 * - save the closing time of the quiz,
 * - manage auto save,
 * - attempt types and tries,
 * - manage dialog information
 */
public class QuizStateManager {

    /**
     * The first Context passed to getInstance is kept until reset. Later contexts are ignored.
     */
    private Context context;
    private boolean dialogShown = false;
    private static QuizStateManager instance = null;
    private String quizId;

    private QuizStateManager(Context context) {
        this.context = context;
    }

    /**
     * The context argument is used only when no instance exists yet.
     */
    public static QuizStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuizStateManager(context);
        }
        return instance;
    }

    /**
     * Before the instance is dropped, the close time is stored under the current quiz id so
     * isClosedAfter can compare against it. quizId and dialogShown start over with the next
     * instance.
     */
    public static void reset() {
        if (instance != null) {
            // Save close time
            instance.saveCloseTime();
            // Destroy instance
            instance = null;
        }
    }

    /**
     * A null config does nothing. Otherwise this runs at most once per instance. The flag is set
     * before the fields are checked, so a config with every field filled still uses up that single
     * chance.
     */
    public void showMissingInfoDialog(LrsConfig lrsConfig) {
        // Check if config informations are set
        if (lrsConfig != null) {
            if (!dialogShown) {
                dialogShown = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String dialogMessage;

                // Check the informations
                String endpoint = lrsConfig.getLrsEndpoint();
                String secret = lrsConfig.getAuthSecret();
                String username = lrsConfig.getAuthKey();
                String email = lrsConfig.getActorMbox();
                String name = lrsConfig.getActorName();

                // Check if errors exists
                String result = "";
                // Each empty field appends "\n - " plus its label. An empty result means nothing
                // is missing and no dialog is shown.
                result += TextUtils.isEmpty(endpoint) ? ("\n - " + context.getResources()
                        .getString(R.string.afdpreaderengine_lequiz_lrs_endpoint))
                        : "";
                result += TextUtils.isEmpty(username) ? ("\n - " + context.getResources()
                        .getString(R.string.afdpreaderengine_lequiz_lrs_username))
                        : "";
                result += TextUtils.isEmpty(secret) ? ("\n - " + context.getResources()
                        .getString(R.string.afdpreaderengine_lequiz_lrs_password))
                        : "";
                result += TextUtils.isEmpty(name) ? ("\n - " + context.getResources()
                        .getString(R.string.afdpreaderengine_lequiz_student_name))
                        : "";
                result += TextUtils.isEmpty(email) ? ("\n - " + context.getResources()
                        .getString(R.string.afdpreaderengine_lequiz_student_email))
                        : "";

                // Only show the error dialog if there are missing informations
                if (!TextUtils.isEmpty(result)) {
                    // Show the dialog
                    dialogMessage = context.getResources()
                            .getString(R.string.afdpreaderengine_lequiz_missing_informations) + result;
                    builder.setTitle(context.getResources()
                            .getString(R.string.afdpreaderengine_lequiz_missing_informations_title));
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton(context.getResources()
                            .getString(R.string.playerscreen_dialog_button_ok), null);

                    builder.create()
                            .show();
                }
            }
        }
    }

    /**
     * Method to set the current quiz instance ID (it is not the element id).
     *
     * @param quizId The quiz id
     */
    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    /**
     * Method to retrieve the quiz instance ID
     */
    public String getQuizId() {
        // A null or empty id maps to "unknown", so all quizzes without an id share the same
        // storage keys.
        return TextUtils.isEmpty(quizId) ? "unknown" : quizId;
    }

    /**
     * Method to save the attempt type of the current quiz and the remaining tries
     */
    public void saveAttempts(String elementId, AttemptType attemptType, int remainingTries) {
        // Keys carry the quiz id as a suffix, so one element can hold separate state for each quiz
        // instance.
        LayoutElementIdStore.getInstance()
                .putLayoutElementValue(elementId, "quizAttemptsKey_" + getQuizId(), attemptType.getCode());
        LayoutElementIdStore.getInstance()
                .putLayoutElementValue(elementId, "quizRemainingTriesKey_" + getQuizId(), remainingTries);
    }

    /**
     * Method to set the time of save for the autosave
     */
    public void saveAutoSaveTime(String elementId) {
        LayoutElementIdStore.getInstance()
                .putLayoutElementValue(elementId, "quizAutoSaveTimeKey_" + getQuizId(), currentTimeString());
    }

    /**
     * Method to compare the last close time with the last auto save time
     * @param elementId The element whose auto save time is read
     * @return true if the last auto save is more recent than the last saved close time
     */
    public boolean isClosedAfter(String elementId) {
        // The close time is kept under the fixed element "quizUtilsID", so it is shared by all
        // elements. Both values default to -1: if neither was stored the result is false, and if
        // only an autosave exists it is true. Stored values must parse as longs, or Long.parseLong
        // throws.
        String closeTimeString = LayoutElementIdStore.getInstance()
                .getLayoutElementValue("quizUtilsID", "quizCloseTimeKey_" + getQuizId(), "-1");
        String autoSaveTimeString = LayoutElementIdStore.getInstance()
                .getLayoutElementValue(elementId, "quizAutoSaveTimeKey_" + getQuizId(), "-1");
        return Long.parseLong(closeTimeString) < Long.parseLong(autoSaveTimeString);
    }

    /**
     * Method to get the saved attempt type
     *
     * @return Attempt type of the question
     */
    public AttemptType getAttemptType(String elementId) {
        // A missing code reads as -1, which maps to UNKNOW.
        return AttemptType.fromCode(LayoutElementIdStore.getInstance()
                .getLayoutElementInt(elementId, "quizAttemptsKey_" + getQuizId(), -1));
    }

    /**
     * Method to get the number of remaining tries for the current question
     *
     * @return the number of remaining tries
     */
    public int getRemainingTries(String elementId, int defaultTries) {
        return LayoutElementIdStore.getInstance()
                .getLayoutElementInt(elementId, "quizRemainingTriesKey_" + getQuizId(), defaultTries);
    }

    /**
     * Method to save the answer string of a quiz
     *
     * @param answer The student answer
     * @param check  Whether to also save it as the checked answer
     */
    public void saveAnswer(String elementId, String answer, boolean check) {
        // A checked save writes both the saved key and the autosave key. An unchecked save writes
        // only the autosave key.
        if (check) {
            // Save
            LayoutElementIdStore.getInstance()
                    .putLayoutElementValue(elementId, "quizSaveKey_" + getQuizId(), answer);
        }
        // Autosave
        LayoutElementIdStore.getInstance()
                .putLayoutElementValue(elementId, "quizAutoSaveKey_" + getQuizId(), answer);
    }

    /**
     * Method to load the answer string of a quiz
     *
     * @param check whether it should load the checked or the autosaved answer
     * @return The answer
     */
    public String loadAnswer(String elementId, boolean check) {
        // A missing answer loads as an empty string.
        if (check) {
            return LayoutElementIdStore.getInstance()
                    .getLayoutElementValue(elementId, "quizSaveKey_" + getQuizId(), "");
        } else {
            return LayoutElementIdStore.getInstance()
                    .getLayoutElementValue(elementId, "quizAutoSaveKey_" + getQuizId(), "");
        }
    }

    // Private methods

    /**
     * Method to save the time at which the quiz is closed
     */
    private void saveCloseTime() {
        LayoutElementIdStore.getInstance()
                .putLayoutElementValue("quizUtilsID", "quizCloseTimeKey_" + getQuizId(), currentTimeString());
    }

    private String currentTimeString() {
        return Long.toString(System.currentTimeMillis());
    }
}
