package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;

/**
 * The text field of a choice question, in which the chosen answer is shown and can be typed.
 */
public class QuizEditText extends AppCompatEditText {

    public QuizEditText(Context context) {
        super(context);
    }
}
