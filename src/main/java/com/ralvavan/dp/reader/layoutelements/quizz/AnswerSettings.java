package com.ralvavan.dp.reader.layoutelements.quizz;

import android.graphics.Color;

/**
 * Settings shared by the quiz questions: the background drawn behind a question, and whether the
 * answers are kept in sync with the quiz state (saved when a question is hidden, loaded again when
 * it is shown).
 */
public class AnswerSettings {

    private AnswerSettings() {
    }

    /**
     * The questions draw no background of their own.
     */
    public static int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Answers are kept in sync, so a question shows the answer given before.
     */
    public static boolean isAutoSync() {
        return true;
    }
}
