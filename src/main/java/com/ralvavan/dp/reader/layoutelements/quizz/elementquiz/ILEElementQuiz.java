package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.os.Handler;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;

/**
 * One question of a quiz page element (choice list, text input, checkboxes, free text), created by
 * {@link ElementQuizFactory} for the element's type. The question builds and styles its views,
 * keeps and restores its answer, checks it and reports the score to the quiz. The quiz element
 * drives it through the operations below, each handed to the step that does the work.
 */
public interface ILEElementQuiz {

    void initViews();

    void applyStyle();

    void refreshTextSize();

    void updateFrame(Handler handler, double delay);

    void buildActions();

    void onItemSelected(int position);

    void onShow();

    void markAnswered();

    void showCorrectAnswer();

    void resetAnswer();

    void restoreAnswer();

    void storeAnswer();

    void validateAnswers();

    void fillAnswer(QuizzLayoutElement layoutElement);

    void reportScore(QuizzLayoutElement layoutElement);

    /** Builds the views of the question. */
    default void setup() {
        initViews();
    }

    /** Styles the views once the element is shown. */
    default void start() {
        applyStyle();
    }

    /** Builds the actions of the question when the element loads. */
    default void load() {
        buildActions();
    }

    /** Fits the text to the current frame. */
    default void refresh() {
        refreshTextSize();
    }

    /** Resizes the question to the element's new scale. */
    default void setFactorScale(Handler handler, double factorScale) {
        updateFrame(handler, factorScale);
    }

    default void selectItem(int position) {
        onItemSelected(position);
    }

    /** A tap on the element: the question shows its input (for example the choice list). */
    default void hide() {
        onShow();
    }

    default void loadAnswers() {
        restoreAnswer();
    }

    default void saveAnswers() {
        storeAnswer();
    }

    default void showAnswers() {
        showCorrectAnswer();
    }

    default void reset() {
        resetAnswer();
    }

    /** Ends the editing: the question counts as answered. */
    default void stopEdition() {
        markAnswered();
    }

    default void checkAnswers() {
        validateAnswers();
    }

    default void showResult(QuizzLayoutElement layoutElement) {
        reportScore(layoutElement);
    }

    default void showScore(QuizzLayoutElement layoutElement) {
        fillAnswer(layoutElement);
    }
}
