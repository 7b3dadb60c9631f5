/*
 * Shared base for quiz answer widgets. It holds the context, the owning QuizElement, a text style
 * taken from the element's description, and an answered flag. Subclasses get item-selection and
 * show hooks that do nothing, plus helpers that load and save an answer through the
 * QuizStateManager singleton. Both helpers key the answer by the description's identifier and then
 * clear the element's load or save touch flag. buildInteractionData turns the description's style
 * order and style names into a property map whose shape depends on the quiz type string.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizStateManager;
import com.ralvavan.dp.reader.model.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractQuizElement implements ILEElementQuiz {

    protected Context context;
    protected QuizElement layoutElement;
    protected TextStyle description;
    /**
     * Set only by markAnswered and never cleared in this class; subclasses check it in onShow so
     * that input does not reopen after answering.
     */
    protected boolean answered;

    public AbstractQuizElement(final Context context, final QuizElement layoutElement) {
        super();
        this.context = context;
        this.layoutElement = layoutElement;
        // The style comes from the description's getImage result and is kept so subclasses can
        // style their views with it.
        this.description = layoutElement.getLayoutElementDescription().getImage();
        this.answered = false;
    }

    @Override
    public void onItemSelected(int position) {
        ;
    }

    @Override
    public void onShow() {
        ;
    }

    @Override
    public void markAnswered() {
        this.answered = true;
    }

    protected String loadAnswer() {
        // The second argument is whatever layoutElement.initialize() returns, so that call runs on
        // every load.
        String ans = QuizStateManager.getInstance(context).loadAnswer(layoutElement.getLayoutElementDescription().getIdentifier(), layoutElement.initialize());
        // Clears the load touch flag after every load, whatever answer came back.
        layoutElement.setLoadTouch(false);
        return ans;
    }

    protected void saveAnswer(String answer) {
        // The current save touch flag is passed along and then cleared, so a later save passes
        // false unless the element sets the flag again.
        QuizStateManager.getInstance(context).saveAnswer(layoutElement.getLayoutElementDescription().getIdentifier(), answer, layoutElement.isSaveTouch());
        layoutElement.setSaveTouch(false);
    }

    protected Map<String, Object> buildInteractionData(String type) {
        Map<String, Object> interactionProperties = new HashMap<>();

        String qID = layoutElement.getElementQuizId();
        List<String> finalOder = layoutElement.getLayoutElementDescription().getStyleOrder();
        List<String> styleNames = layoutElement.getLayoutElementDescription().getStyleNames();

        // Type matching ignores case. For example, "CheckBoxes" takes the multi-choice branch and
        // "TEXTCHOICE" takes the fill-in branch, while any other value gives a map holding only
        // the other-interaction type.
        if (type.equalsIgnoreCase("multichoice") || type.equalsIgnoreCase("choices") || type.equalsIgnoreCase("checkboxes")) {
            interactionProperties = buildMultiChoiceData(qID, finalOder, styleNames);
        } else if (type.equalsIgnoreCase("textChoice")) {
            interactionProperties = buildFillInData(qID, finalOder, styleNames);
        } else {
            interactionProperties.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_OTHER");
        }
        return interactionProperties;
    }

    private Map<String, Object> buildMultiChoiceData(String qID, List<String> finalOder, List<String> styleNames) {
        Map<String, Object> interactionProperties = new HashMap<>();

        Map<String, String> choices = new LinkedHashMap<>();

        // The response pattern is a new list filled from styleNames, so changing it leaves the
        // description's list as it was.
        List<String> pattern = new ArrayList<>();
        pattern.addAll(styleNames);
        int i = 0;
        // Keys are the quiz id, a dash and the zero-based position in style order. For example, id
        // q1 with order [A, B] maps q1-0 to A and q1-1 to B, and the LinkedHashMap keeps them in
        // that order.
        for (String choice : finalOder) {
            choices.put(qID + "-" + i, choice);
            i++;
        }

        interactionProperties.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
        interactionProperties.put("choices", choices);
        interactionProperties.put("responsePattern", pattern);

        return interactionProperties;
    }

    private Map<String, Object> buildFillInData(String qID, List<String> finalOder, List<String> styleNames) {
        Map<String, Object> interactionProperties = new HashMap<>();

        List<String> pattern = new ArrayList<>();
        // A null or empty styleNames gives an empty pattern list.
        if (styleNames != null && styleNames.size() > 0) {
            pattern.addAll(styleNames);
        }

        interactionProperties.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_FILLIN");
        interactionProperties.put("responsePattern", pattern);

        return interactionProperties;
    }

}
