/*
 * Runs a quiz block that forwards quiz actions to a list of target elements, gathers their answers
 * and scores, and reports a scaled score with attempt tracking. The description is read when
 * showing starts and sets the quiz key, tries and score limits; onLoad then stops editing when no
 * tries are left, writes the remaining-tries text and may auto-load saved answers. A "check"
 * builds a popup with correct and incorrect counts, while a "submit" rescales the target scores to
 * maxScore, counts down tries, saves the attempt state through QuizStateManager and sends start,
 * per-answer and completion statements to a quiz web listener when one is set.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.IntPair;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizStateManager;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.ActivityElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizzLayoutElement extends LayoutElement<ActivityElementDescription> implements ActionListLoadListener<Map<String, String>> {


    /**
     * Holds the check popup currently shown, if any; it is dismissed before a new one replaces it
     * and again on unload.
     */
    private PopupWindow resultPopup;


    public int attemptCount = 0;

    /**
     * Filled through addAnswer while a "check" is dispatched; it is cleared at the start of each
     * check.
     */
    private List<IntPair> answers;
    /**
     * Filled through addScore while a "submit" is dispatched; it is cleared at the start of each
     * submit.
     */
    private List<QuizResult> scores;
    /**
     * The reset element and its actions; must be set through setResetButtonID before any "load"
     * action arrives, since handleAction reads it without a null check.
     */
    private Pair<LayoutElement, List<AveActionDescription>> resetButtonPair;

    private int margin;
    private int maxScore;
    private int passScore;
    private int maxTries;
    /**
     * Tries left for this quiz: -1 when attempts are infinite, 0 once no more are allowed,
     * otherwise read from the state manager.
     */
    private int remainingTries;
    private boolean editionStopped = false;
    /**
     * Set by a "load" action so that the next "reset" action is not forwarded to the targets.
     */
    boolean resetRequested = false;

    private String quizId;
    private String quizKey;
    private String objectId;
    private String objectName;
    private String objectDescription;
    private List<String> targetIds;
    private List<String> textTargetIds;

    private WebServerControllerListener webServerListener;

    private QuizStateManager dataManager;

    private com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType attemptState;

    /**
     * margin is 10dp in pixels and spaces the popup's text rows.
     */
    public QuizzLayoutElement(Context context) {
        super(context);

        attemptCount = 0;

        margin = DensityUtils.dpToPx(10);
        answers = new ArrayList<>();
        scores = new ArrayList<>();

        dataManager = QuizStateManager.getInstance(getContext());
    }

    /**
     * Must run before any dataManager call that takes quizKey, which is why onStartShow calls it
     * first. The description's top and left values give the maximum score and the maximum tries.
     */
    private void loadDescription() {
        quizId = getLayoutElementDescription().getRenderer().getLayoutKind().getActorMbox();
        quizKey = getLayoutElementDescription().getIdentifier();
        targetIds = getLayoutElementDescription().getTargetIds();
        textTargetIds = getLayoutElementDescription().getExtras();
        maxScore = getLayoutElementDescription().getTop();
        passScore = getLayoutElementDescription().getPassScore();
        maxTries = getLayoutElementDescription().getLeft();
        objectId = getLayoutElementDescription().getActivityId();
        objectName = getLayoutElementDescription().getUrl();
        objectDescription = getLayoutElementDescription().getTitle();

        dataManager.setQuizId(quizId);
    }

    @Override
    public void onStartShow() {
        // The order matters: resolveAttemptState needs quizKey, which loadDescription sets.
        loadDescription();
        resolveAttemptState();
    }

    @Override
    public void onStartHide() {
        // Each target receives its position in targetIds when the block starts hiding.
        dispatchTargetIndices();
    }

    @Override
    public void onLoad() {
        // editionStopped becomes true only when resolveAttemptState finds the quiz has no tries
        // left, so targets are told to stop editing before the texts are refreshed.
        if (editionStopped) {
            clearAnimationState();
        }
        refreshAttemptTexts();


        if (getLayoutElementDescription().isUseTincan()) {
            dataManager.showMissingInfoDialog(getLayoutElementDescription().getRenderer().getLayoutKind());
        }

        autoLoadIfNeeded();
    }

    @Override
    public void onPause() {
        // Nothing particular now ??
    }

    @Override
    public void onStop() {
        // Stopping and unloading both send an autoSave to the targets and record the save time.
        initialize();
    }

    @Override
    public void onUnload() {
        initialize();
        if (resultPopup != null) {
            resultPopup.dismiss();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        // A null server listener from the renderer leaves any earlier webServerListener in place.
        super.setLayoutElementDescription(layoutElementDescription);

        if (getLayoutElementDescription().getRenderer().getServerListener() != null) {
            webServerListener = getLayoutElementDescription().getRenderer().getServerListener();
        }
    }

    /**
     * Copies the action once per target id, so each target gets its own action with its own
     * content id; the original action is left unchanged.
     */
    private void dispatchToTargets(AveGenAction action) {
        List<com.ralvavan.dp.reader.model.actions.AveActionDescription> newActionList = new ArrayList<>();
        for (String targetId : targetIds) {
            AveGenAction currentAction = new AveGenAction(action);
            currentAction.setContentId(targetId);
            newActionList.add(currentAction);
        }
        performActions(newActionList);
    }

    /**
     * Sends an "elementQuizIdentifier" action whose number is the target's index, for example 0, 1
     * and 2 for three target ids, in list order.
     */
    private void dispatchTargetIndices() {
        int i = 0;
        for (String targetId : targetIds) {
            AveGenAction currentAction = new AveGenAction("elementQuizIdentifier");
            currentAction.setContentId(targetId);
            currentAction.setName("elementQuizIdentifier");
            String actionActionString = "<action typeId=\"elementQuizIdentifier\" name=\"elementQuizIdentifier\"><actionData number=\"" + i + "\"/></action>";
            currentAction.setXml(actionActionString);
            performAction(currentAction);
            i++;
        }
    }

    /**
     * Action types not listed here are ignored.
     */
    public void handleAction(AveGenAction action) {
        if (action.getTypeName().equals("save")) {
            dispatchToTargets(action);
        } else if (action.getTypeName().equals("autoSave")) {
            dispatchToTargets(action);
        } else if (action.getTypeName().equals("show")) {
            dispatchToTargets(action);
        } else if (action.getTypeName().equals("resetSelection")) {
            dispatchToTargets(action);
        } else if (action.getTypeName().equals("reset")) {
            // A "reset" right after a "load" is swallowed once: the flag set by "load" stops the
            // dispatch and is then cleared, so a later reset is forwarded again.
            if (!resetRequested) {
                dispatchToTargets(action);
            }
            resetRequested = false;
        } else if (action.getTypeName().equals("load")) {
            // The flag is set before the reset element's actions run, so a "reset" they produce is
            // not forwarded to the targets.
            resetRequested = true;
            resetButtonPair.first.performActions(resetButtonPair.second);
            dispatchToTargets(action);
        } else if (action.getTypeName().equals("autoLoad")) {
            dispatchToTargets(action);
        }
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<Map<String, String>> values) {
    }

    @Override
    public void onViewAction(View view, AveGenAction action) {
        // answers is cleared first, so the totals below only count pairs added through addAnswer
        // after the clear.
        if (action.getTypeName().equals("check")) {
            answers.clear();
            dispatchToTargets(action);
            int correct = 0;
            int total = 0;
            for (IntPair p : answers) {
                if (p != null) {
                    correct += p.getFirst();
                    total += p.getSecond();
                }
            }
            if (resultPopup != null) {
                resultPopup.dismiss();
            }
            // Math.max keeps the divisor at least 1, so zero answers gives 0% instead of a
            // division by zero; with 3 correct of a total of 4 the popup shows 3 correct, 1
            // incorrect and 75%.
            resultPopup = createResultPopup(correct, total - correct, (int) ((float) correct / Math.max(total, 1) * 100));
            // The content is measured with unspecified bounds so its width is known before the
            // popup is shown.
            resultPopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int popupWidth = resultPopup.getContentView().getMeasuredWidth();
            resultPopup.getContentView().getMeasuredHeight();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Places the popup just below the clicked view, shifted left by a quarter of the popup
            // width; a 200px wide popup over a view at x=500 opens at x=450.
            resultPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWidth / 4, height + location[1]);

        } else if (action.getTypeName().equals("submit")) {
            scores.clear();
            AveGenAction getScoreAction = new AveGenAction("getScore");
            dispatchToTargets(getScoreAction);
            // Scores added through addScore during the getScore dispatch are what submitScores
            // works on.
            submitScores(scores);
        } else {
            handleAction(action);
        }
    }

    /**
     * Chooses the attempt state from the saved state and the configured tries: saved INFINITE, or
     * UNKNOW with zero or fewer tries, gives unlimited attempts with remainingTries -1; saved
     * NO_MORE stops editing with 0 tries; otherwise the first or a later attempt with the
     * manager's remaining count.
     */
    private void resolveAttemptState() {
        int availableTries = description.getLeft();
        com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType defaultResult = dataManager.getAttemptType(quizKey);
        if (defaultResult == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE || (defaultResult == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.UNKNOW && availableTries <= 0)) {
            attemptState = com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE;
            remainingTries = -1;
        } else if (defaultResult == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE) {
            attemptState = com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE;
            editionStopped = true;
            remainingTries = 0;
        } else {
            if (defaultResult == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.UNKNOW) {
                attemptState = com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.FIRST;
            } else {
                attemptState = com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NOT_FIRST;
            }
            remainingTries = dataManager.getRemainingTries(quizKey, availableTries);
        }
    }

    private void autoLoadIfNeeded() {
        // Saved answers are loaded when the manager reports the quiz as closed after use or when
        // auto-save is turned on in the description.
        if (dataManager.isClosedAfter(quizKey) || description.isAutoSave()) {
            AveGenAction action = new AveGenAction("autoLoad");
            dispatchToTargets(action);
        }
    }

    private void initialize() {
        AveGenAction action = new AveGenAction("autoSave");
        dispatchToTargets(action);
        dataManager.saveAutoSaveTime(quizKey);
    }

    public void setResetButtonID(Pair<LayoutElement, List<AveActionDescription>> values) {
        // Stores the element whose actions a "load" runs before loading the targets.
        resetButtonPair = values;
    }

    /**
     * The popup is neither focusable nor touchable, so it only shows the three result lines; the
     * last row gets a bottom margin too.
     */
    private PopupWindow createResultPopup(int correctAnswers, int incorrectAnswers, int percentResult) {
        PopupWindow resultPopupView = new PopupWindow(getContext());
        resultPopupView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.afdpreaderengine_popup_background));
        resultPopupView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        resultPopupView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        resultPopupView.setOutsideTouchable(true);
        resultPopupView.setFocusable(false);
        resultPopupView.setTouchable(false);

        LinearLayout popupLayout = new LinearLayout(getContext());
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin * 2, margin, margin * 2, 0);

        LinearLayout.LayoutParams lastLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lastLayoutParams.setMargins(margin * 2, margin, margin * 2, margin);

        TextView resultsPercentView = new TextView(getContext());
        resultsPercentView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_percentresult, percentResult));
        resultsPercentView.setTextColor(Color.BLACK);

        TextView correctAnswersView = new TextView(getContext());
        correctAnswersView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_correctanswers, correctAnswers));
        correctAnswersView.setTextColor(Color.BLACK);

        TextView incorrectAnswersView = new TextView(getContext());
        incorrectAnswersView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_incorrectanswers, incorrectAnswers));
        incorrectAnswersView.setTextColor(Color.BLACK);

        popupLayout.addView(resultsPercentView, layoutParams);
        popupLayout.addView(correctAnswersView, layoutParams);
        popupLayout.addView(incorrectAnswersView, lastLayoutParams);
        resultPopupView.setContentView(popupLayout);
        return resultPopupView;
    }

    /**
     * A pair already in the list, as decided by IntPair's equals, is not added again.
     */
    public void addAnswer(int successes, int failures) {
        IntPair res = new IntPair(successes, failures);
        if (!answers.contains(res)) {
            answers.add(res);
        }
    }

    /**
     * Before onStartShow has set attemptState, or when attempts are infinite, each text target
     * gets the infinite-attempts string; otherwise it gets remainingTries as a number.
     */
    private void refreshAttemptTexts() {
        for (String id : textTargetIds) {
            String content = getContext().getResources().getString(R.string.afdpreaderengine_lequiz_infinite_attempts);
            if ((attemptState != null && attemptState != com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE)) {
                content = Integer.toString(remainingTries);
            }
            AveGenAction currentAction = new AveGenAction("setText");
            currentAction.setName("setText");
            // The text is put into the XML attribute as it stands.
            String actionActionString = "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + content + "\"/></action>";
            currentAction.setXml(actionActionString);
            currentAction.setContentId(id);
            performAction(currentAction);
        }
    }

    private void clearAnimationState() {
        AveGenAction currentAction = new AveGenAction("stopEdition");
        dispatchToTargets(currentAction);
    }

    public void addScore(com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult result) {
        scores.add(result);
    }

    /**
     * Rescales synced results so their maximum scores add up to maxScore. With maxScore 20 and
     * synced maxima of 4 and 6, coeff is 20 / 10 = 2; results of 3 and 5 then give resultScore 16,
     * which passes a passScore of 12. When no result is synced, the second loop never reads coeff.
     */
    public void submitScores(List<com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult> results) {
        double coeff = maxScore;
        double base = 0;
        for (com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult res : results) {
            base = res.isSynced() ? base + res.getMaxScore() : base;
        }
        coeff = coeff / base;
        boolean synced = false;
        double minScore = 0;
        double resultScore = 0;
        for (com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult res : results) {
            if (res.isSynced()) {
                synced = true;
                minScore = res.isSynced() ? minScore + res.getMinScore() * coeff : minScore;
                resultScore = res.isSynced() ? resultScore + res.getResult() * coeff : resultScore;
            }
        }
        // Keeps the minimum score at zero or below.
        minScore = Math.min(0, minScore);
        com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult quizResult = new com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult();
        quizResult.setMaxScore(Math.max(0, maxScore));
        quizResult.setMinScore(minScore);
        quizResult.setSynced(synced);
        boolean success = resultScore >= passScore;
        // Nothing is recorded when no tries are left, or when the answer failed with no tries
        // remaining on a limited quiz; a pass is still recorded even at zero tries.
        if (attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE || !(success || remainingTries > 0 || attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE)) {
            return;
        }
        // Only limited quizzes count down. With 1 try left and a fail, remainingTries drops to 0
        // and the state becomes NO_MORE; a pass also moves to NO_MORE even with tries left.
        if (attemptState != com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE) {
            remainingTries--;
            attemptState = remainingTries > 0 && !success ? com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NOT_FIRST : com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE;
        }
        // With no synced result the quiz is reported as passed and completed with a score of 0.
        if (synced) {
            // setCorrect records pass or fail, setResult the scaled score.
            quizResult.setCorrect(success);
            quizResult.setResult(resultScore);
            quizResult.setCompleted(success || attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE);
        } else {
            quizResult.setCorrect(true);
            quizResult.setResult(0.0);
            quizResult.setCompleted(true);
        }

        // Sends one statement to start, one per collected result and one to finish with the
        // combined result.
        if (webServerListener != null && webServerListener instanceof QuizzWebServerControllerListener) {
            ((QuizzWebServerControllerListener) webServerListener).onRequestReceived(buildStatement(SubmitPhase.startSubmit, null));
            for (com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult res : results) {
                ((QuizzWebServerControllerListener) webServerListener).onRequestReceived(buildStatement(SubmitPhase.scoreSubmit, res));
            }
            ((QuizzWebServerControllerListener) webServerListener).onRequestReceived(buildStatement(SubmitPhase.endSubmit, quizResult));
        }

        // Ends editing on the targets after a pass or once the tries are used up.
        if (success || attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE) {
            attemptState = com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NO_MORE;
            clearAnimationState();
        }
        refreshAttemptTexts();
        // The new state and count are saved, so the next resolveAttemptState starts from them.
        dataManager.saveAttempts(quizKey, attemptState, remainingTries);
        dispatchResultActions(success);
    }

    /**
     * A pass runs "successActions"; a failure runs "badTryActions" while more tries remain or
     * attempts are infinite, and "failActions" once none remain. Missing or empty lists run
     * nothing.
     */
    private void dispatchResultActions(boolean success) {
        String actionId;
        if (success) {
            actionId = "successActions";
        } else {
            if (attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.NOT_FIRST || attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE) {
                actionId = "badTryActions";
            } else {
                actionId = "failActions";
            }
        }
        if (!TextUtils.isEmpty(actionId)) {
            List<AveActionDescription> actions = description.getActions(actionId);
            if (actions != null && actions.size() > 0) {
                performActions(actions);
            }
        }
    }

    /**
     * Builds a key-value map for one statement. The verb follows the phase: launched, answered or
     * completed. The LRS endpoint, auth values, account and actor come from the renderer's layout
     * kind.
     */
    public Map<String, Object> buildStatement(SubmitPhase phase, com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult quizResult) {
        String stringVerb;
        if (phase == SubmitPhase.startSubmit) {
            stringVerb = "launched";
        } else if (phase == SubmitPhase.scoreSubmit) {
            stringVerb = "answered";
        } else {
            stringVerb = "completed";
        }

        String verbId = "http://adlnet.gov/expapi/verbs/" + stringVerb;
        LrsConfig lrsConfig = getLayoutElementDescription().getRenderer().getLayoutKind();

        Map<String, Object> currentMap = new HashMap<>();
        currentMap.put("EDUCATION_DATAMAP_ENDPOINT", lrsConfig.getLrsEndpoint());
        currentMap.put("EDUCATION_DATAMAP_USERNAME", lrsConfig.getAuthKey());
        currentMap.put("EDUCATION_DATAMAP_PASSWORD", lrsConfig.getAuthSecret());
        currentMap.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", lrsConfig.getAccountHomePage());
        currentMap.put("EDUCATION_DATAMAP_ACCOUNT_NAME", lrsConfig.getAccountName());
        currentMap.put("EDUCATION_DATAMAP_ACTOR_NAME", lrsConfig.getActorName());
        currentMap.put("EDUCATION_DATAMAP_ACTOR_MBOX", lrsConfig.getActorMbox());
        currentMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://portal.example/app/com.example.reader.hd");

        // Per-answer statements use the quiz object id plus "-" and the result id, and name the
        // quiz as their parent.
        if (phase == SubmitPhase.startSubmit || phase == SubmitPhase.endSubmit) {
            currentMap.put("EDUCATION_DATAMAP_OBJECT_ID", objectId);
        } else {
            currentMap.put("EDUCATION_DATAMAP_OBJECT_ID", objectId + "-" + quizResult.getId());
        }

        if (phase == SubmitPhase.scoreSubmit) {
            currentMap.put("EDUCATION_DATAMAP_PARENT_ID", objectId);
        }

        if (phase != SubmitPhase.scoreSubmit) {
            currentMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", objectName);
            currentMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", objectDescription);

            // Only the final statement carries try counts, as "infinite" for unlimited quizzes,
            // otherwise as decimal strings.
            if (phase == SubmitPhase.endSubmit) {
                if (attemptState == com.ralvavan.dp.reader.layoutelements.quizz.answer.AttemptType.INFINITE) {
                    currentMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "infinite");
                    currentMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "infinite");
                } else {
                    currentMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(remainingTries));
                    currentMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(maxTries));
                }
            }
        } else if (quizResult != null) {
            currentMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", quizResult.getQuestion());
            currentMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", quizResult.getDisplayName());
        }

        currentMap.put("EDUCATION_DATAMAP_VERB_ID", verbId);
        currentMap.put("EDUCATION_DATAMAP_VERB_DISPLAY", stringVerb);

        // The start statement is built with a null result, so it carries no result fields; score
        // fields are added only for synced results.
        if (quizResult != null) {
            currentMap.put("EDUCATION_DATAMAP_RESULT_SUCESS", quizResult.isCorrect());
            currentMap.put("EDUCATION_DATAMAP_RESULT_REPONSE", quizResult.getUserResult());
            currentMap.put("EDUCATION_DATAMAP_RESULT_COMPLETION", quizResult.isCompleted());
            if (quizResult.isSynced()) {
                currentMap.put("EDUCATION_DATAMAP_RESULT_SCORE", quizResult.getResult());
                currentMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", quizResult.getMinScore());
                currentMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", quizResult.getMaxScore());
            }
            // Only per-answer statements carry the result's interaction data.
            if (phase == SubmitPhase.scoreSubmit) {
                currentMap.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", quizResult.getTincanData());
            }
        }
        return currentMap;
    }

    /**
     * The three steps of one submission, in the order submitScores sends them.
     */
    public enum SubmitPhase {
        startSubmit,
        scoreSubmit,
        endSubmit,
    }
}
